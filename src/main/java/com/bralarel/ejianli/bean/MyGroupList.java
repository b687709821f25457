/*
 * Models a group-chat list response: an errcode plus a msg object holding a list of group
 * summaries. Each summary has a name, an external group id String and a numeric group id. The
 * wrapper has the same shape as GroupDetailInfo, but MsgEntity here holds a list instead of one
 * group, and the classes are separate types.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * 群聊列表
 */

public class MyGroupList {


    /**
     * msg : {"groups":[{"group_name":"群聊名字","em_group_id":21151355863446148,"group_id":1},{"group_name":"3新增的群聊","em_group_id":89310015001438293,"group_id":3},{"group_name":"群聊名字","em_group_id":11635346755499702,"group_id":4}]}
     * errcode : 0
     */
    private MsgEntity msg;
    /**
     * Defaults to 0 when never set, matching the sample, so an absent code and an explicit 0 look
     * the same.
     */
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    /**
     * Static nested class, independent of any MyGroupList instance.
     */
    public static class MsgEntity {
        private List<GroupsEntity> groups;

        public void setGroups(List<GroupsEntity> groups) {
            // Keeps the caller's reference as is; getGroups() returns null until this runs.
            this.groups = groups;
        }

        public List<GroupsEntity> getGroups() {
            return groups;
        }

        public static class GroupsEntity {
            /**
             * group_name : 群聊名字
             * em_group_id : 21151355863446148
             * group_id : 1
             */
            private String group_name;
            /**
             * A String because sample ids such as 89310015001438293 are far beyond int's
             * 2147483647 limit.
             */
            private String em_group_id;
            /**
             * Int group id; the sample values 1, 3 and 4 fit easily.
             */
            private int group_id;

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public void setEm_group_id(String em_group_id) {
                this.em_group_id = em_group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public String getEm_group_id() {
                return em_group_id;
            }

            public int getGroup_id() {
                return group_id;
            }
        }
    }
}
