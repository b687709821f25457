/*
 * Data holder for one invitation record, written and read back by InviteMessgeDao, which stores
 * its status as the enum's ordinal.
 */
package com.bralarel.ejianli.bean;

/**
 * 好友邀请信息，保存在本地数据库(InviteMessgeDao)
 */
public class InviteMessage {
    /**
     * Row id that the database assigns: saveMessage writes it back after insert, and updateMessage
     * finds the row by it.
     */
    private int id;
    private String from;
    private long time;
    private String reason;
    private InviteMesageStatus status;
    private String groupId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /**
     * Null for a friend invitation.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The order of these constants is what gets stored. saveMessage writes ordinal() and
     * getMessagesList indexes values() with it, so reordering or inserting constants changes what
     * existing rows mean.
     */
    public enum InviteMesageStatus {
        /** 被邀请，尚未处理 */
        BEINVITEED,
        /** 已同意 */
        AGREED,
        /** 已拒绝 */
        REFUSED
    }
}
