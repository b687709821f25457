/*
 * Holds one notice in private fields behind plain accessors. It is filled either by setters after
 * the no-argument constructor or all at once by the eighteen-argument constructor. Attachments are
 * a typed list of NoticeDetailsMimes, while reply attachments are a single string. toString lists
 * every field in declaration order.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

public class NoticeDetailsNotice{
    /** 需求状态 */
    private int status;

    /**
     * Held as an int here, whereas NoticeDetailInfo keeps project_task_id as a string.
     */
    private int project_task_id;

    private int notice_type;

    private int notice_id;

    /** 驳回理由 */
    private String reject_reason;

    private String notice_type_other;

    private String content;

    private String title;

    private int level;

    private int notice_dt;

    /**
     * Null until set. The constructor and setter store the given list reference, so later changes
     * to that list show through getMimes and toString.
     */
    private List<NoticeDetailsMimes> mimes;

    private String reply_content;

    private int project_id;

    /**
     * notice_dt is an int but finish_dt is a string, so the two cannot be compared directly
     * without converting one of them.
     */
    private String finish_dt;

    /**
     * A single string, not a list as mimes is.
     */
    private String replyMimes;

    /**
     * An int flag that reads 0 when never set.
     */
    private int is_reply;

    private String reply_time;

    private int specialty;

    public NoticeDetailsNotice(){}

    /**
     * Values are assigned strictly by position across eighteen parameters. A misordered call
     * silently swaps neighbours of the same type, such as content and title or level and
     * notice_dt.
     */
    public NoticeDetailsNotice(int status, int project_task_id, int notice_type, int notice_id, String reject_reason,
            String notice_type_other, String content, String title, int level, int notice_dt,
            List<NoticeDetailsMimes> mimes, String reply_content, int project_id, String finish_dt, String replyMimes,
            int is_reply, String reply_time, int specialty){
        super();
        this.status=status;
        this.project_task_id=project_task_id;
        this.notice_type=notice_type;
        this.notice_id=notice_id;
        this.reject_reason=reject_reason;
        this.notice_type_other=notice_type_other;
        this.content=content;
        this.title=title;
        this.level=level;
        this.notice_dt=notice_dt;
        this.mimes=mimes;
        this.reply_content=reply_content;
        this.project_id=project_id;
        this.finish_dt=finish_dt;
        this.replyMimes=replyMimes;
        this.is_reply=is_reply;
        this.reply_time=reply_time;
        this.specialty=specialty;
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status=status;
    }

    public int getProject_task_id(){
        return project_task_id;
    }

    public void setProject_task_id(int project_task_id){
        this.project_task_id=project_task_id;
    }

    public int getNotice_type(){
        return notice_type;
    }

    public void setNotice_type(int notice_type){
        this.notice_type=notice_type;
    }

    public int getNotice_id(){
        return notice_id;
    }

    public void setNotice_id(int notice_id){
        this.notice_id=notice_id;
    }

    public String getReject_reason(){
        return reject_reason;
    }

    public void setReject_reason(String reject_reason){
        this.reject_reason=reject_reason;
    }

    public String getNotice_type_other(){
        return notice_type_other;
    }

    public void setNotice_type_other(String notice_type_other){
        this.notice_type_other=notice_type_other;
    }

    public String getContent(){
        return content;
    }

    public void setContent(String content){
        this.content=content;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public int getLevel(){
        return level;
    }

    public void setLevel(int level){
        this.level=level;
    }

    public int getNotice_dt(){
        return notice_dt;
    }

    public void setNotice_dt(int notice_dt){
        this.notice_dt=notice_dt;
    }

    /**
     * Returns the stored list reference, not a copy made here.
     */
    public List<NoticeDetailsMimes> getMimes(){
        return mimes;
    }

    public void setMimes(List<NoticeDetailsMimes> mimes){
        this.mimes=mimes;
    }

    public String getReply_content(){
        return reply_content;
    }

    public void setReply_content(String reply_content){
        this.reply_content=reply_content;
    }

    public int getProject_id(){
        return project_id;
    }

    public void setProject_id(int project_id){
        this.project_id=project_id;
    }

    public String getFinish_dt(){
        return finish_dt;
    }

    public void setFinish_dt(String finish_dt){
        this.finish_dt=finish_dt;
    }

    public String getReplyMimes(){
        return replyMimes;
    }

    public void setReplyMimes(String replyMimes){
        this.replyMimes=replyMimes;
    }

    public int getIs_reply(){
        return is_reply;
    }

    public void setIs_reply(int is_reply){
        this.is_reply=is_reply;
    }

    public String getReply_time(){
        return reply_time;
    }

    public void setReply_time(String reply_time){
        this.reply_time=reply_time;
    }

    public int getSpecialty(){
        return specialty;
    }

    public void setSpecialty(int specialty){
        this.specialty=specialty;
    }

    @Override
    public String toString(){
        // mimes prints through List.toString, which calls each NoticeDetailsMimes.toString, e.g.
        // mimes=[NoticeDetailsMimes [notice_mime_id=3, ...]]; a null list prints mimes=null.
        // Unlike NoticeDetailsMimes, the output has no class-name prefix or brackets.
        return "status=" + status + ", project_task_id=" + project_task_id + ", notice_type=" + notice_type
                + ", notice_id=" + notice_id + ", reject_reason=" + reject_reason + ", notice_type_other="
                + notice_type_other + ", content=" + content + ", title=" + title + ", level=" + level + ", notice_dt="
                + notice_dt + ", mimes=" + mimes + ", reply_content=" + reply_content + ", project_id=" + project_id
                + ", finish_dt=" + finish_dt + ", replyMimes=" + replyMimes + ", is_reply=" + is_reply
                + ", reply_time=" + reply_time + ", specialty=" + specialty;
    }
}
