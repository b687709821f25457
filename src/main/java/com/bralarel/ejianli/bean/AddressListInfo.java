/*
 * Holds the friend list response: an int errcode and a msg containing the friends. Each friend has
 * an id, a name, a picture URL and a local check flag. The class has plain getters and setters
 * only.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * 好友列表
 * msg : {"friends":[{"user_id":3,"name":"张三","user_pic":"http://..."}]}
 */
public class AddressListInfo {
    private MsgEntity msg;
    /**
     * Stored as an int here, while the adapters in this document read errcode as a string from raw
     * JSON.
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

    public static class MsgEntity {
        /**
         * Null unless set; AddressListAdapter treats a null list as empty.
         */
        private List<FriendsEntity> friends;

        public void setFriends(List<FriendsEntity> friends) {
            this.friends = friends;
        }

        public List<FriendsEntity> getFriends() {
            return friends;
        }

        /**
         * isChecked is not sent by the server; the check-box lists keep the selection in it.
         */
        public static class FriendsEntity {
            private int user_id;
            private String name;
            private String user_pic;
            /**
             * A new entry starts unchecked; only setisChecked changes the flag.
             */
            private boolean isChecked;

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }

            public void setisChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getName() {
                return name;
            }

            public String getUser_pic() {
                return user_pic;
            }

            public boolean getisChecked() {
                return isChecked;
            }
        }
    }
}
