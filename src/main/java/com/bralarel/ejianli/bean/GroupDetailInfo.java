/*
 * Models a group-chat detail response: an error code plus a msg object that wraps one group, which
 * lists its members. The private fields, read and written through getter/setter pairs, mirror the
 * keys in the sample payload in the class comment. They nest as GroupDetailInfo, then MsgEntity,
 * then GroupEntity, then UsersEntity. Reading members means chaining
 * getMsg().getGroup().getUsers(), and each link stays null until its setter runs.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * 群聊详情   获取群聊人员的信息
 */

public class GroupDetailInfo {
    /**
     * msg : {"group":{"group_name":"群聊名字","is_show":1,"em_group_id":21151355863446148,"max_users_count":50,"create_time":1420181205,"group_id":1,"users_count":2,"user_id":3,"comment":"群聊简介","users":[]}}
     * errcode : 0
     */
    private MsgEntity msg;
    /**
     * An int that defaults to 0 when never set, the same value the sample shows, so an unset code
     * cannot be told apart from an explicit 0.
     */
    private int errcode;

    public void setMsg(MsgEntity msg) {
        // Stores the reference as given; passing null makes getMsg() return null again.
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
     * Static nested class, so it can be created on its own without an outer GroupDetailInfo
     * instance.
     */
    public static class MsgEntity {
        private GroupEntity group;

        public void setGroup(GroupEntity group) {
            this.group = group;
        }

        public GroupEntity getGroup() {
            return group;
        }

        /**
         * One group's attributes; the field comment below lists the sample values that match each
         * field name.
         */
        public static class GroupEntity {
            /**
             * group_name : 群聊名字
             * is_show : 1
             * em_group_id : 21151355863446148
             * max_users_count : 50
             * create_time : 1420181205
             * group_id : 1
             * users_count : 2
             * user_id : 3
             * comment : 群聊简介
             * users : []
             */
            private String group_name;
            private int is_show;
            /**
             * Kept as a String because the sample value 21151355863446148 is about 2.1 × 10^16,
             * far beyond int's maximum of 2147483647.
             */
            private String em_group_id;
            private int max_users_count;
            /**
             * An int is enough for the sample 1420181205 because it is below 2147483647; a larger
             * value would not fit.
             */
            private int create_time;
            private int group_id;
            /**
             * Stored separately from users, and nothing here keeps it equal to users.size(). The
             * sample has users_count 2 but an empty users array.
             */
            private int users_count;
            private int user_id;
            private String comment;
            /**
             * Null until setUsers runs; the sample shows an empty array rather than a missing key.
             */
            private List<UsersEntity> users;

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public void setIs_show(int is_show) {
                this.is_show = is_show;
            }

            public void setEm_group_id(String em_group_id) {
                this.em_group_id = em_group_id;
            }

            public void setMax_users_count(int max_users_count) {
                this.max_users_count = max_users_count;
            }

            public void setCreate_time(int create_time) {
                this.create_time = create_time;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

            public void setUsers_count(int users_count) {
                this.users_count = users_count;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public void setUsers(List<UsersEntity> users) {
                // Keeps the caller's list reference without copying, so later changes to that list
                // show through getUsers().
                this.users = users;
            }

            public String getGroup_name() {
                return group_name;
            }

            public int getIs_show() {
                return is_show;
            }

            public String getEm_group_id() {
                return em_group_id;
            }

            public int getMax_users_count() {
                return max_users_count;
            }

            public int getCreate_time() {
                return create_time;
            }

            public int getGroup_id() {
                return group_id;
            }

            public int getUsers_count() {
                return users_count;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getComment() {
                return comment;
            }

            public List<UsersEntity> getUsers() {
                // Returns the stored list itself, so changes made through it alter this group's
                // data.
                return users;
            }

            /**
             * One member entry: display name, numeric user_id and a picture String.
             */
            public static class UsersEntity {
                private String name;
                private int user_id;
                private String user_pic;

                public void setName(String name) {
                    this.name = name;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }

                public String getName() {
                    return name;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getUser_pic() {
                    return user_pic;
                }
            }
        }
    }
}
