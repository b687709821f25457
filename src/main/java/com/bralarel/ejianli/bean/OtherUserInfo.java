/*
 * Holds another user's profile as an errcode beside a msg wrapper that holds one user entry. Its
 * nested types are static, so they can be created without an outer instance, unlike those in
 * NoticeDetailInfo.
 */
package com.bralarel.ejianli.bean;

public class OtherUserInfo{
    private MsgEntity msg;
    private int errcode;

    public void setMsg(MsgEntity msg){
        this.msg=msg;
    }

    public void setErrcode(int errcode){
        this.errcode=errcode;
    }

    public MsgEntity getMsg(){
        return msg;
    }

    public int getErrcode(){
        return errcode;
    }

    public static class MsgEntity{
        private OtherUserEntity user;

        public void setUser(OtherUserEntity user){
            this.user=user;
        }

        public OtherUserEntity getUser(){
            return user;
        }

        /**
         * Fields have getters but no setters; being public, they are written directly. is_friend
         * is a string rather than a boolean, so checks on it must compare text.
         */
        public static class OtherUserEntity{
            public String user_id;
            public String name;
            public String user_pic;
            public String is_friend;

            public String getUser_id(){
                return user_id;
            }

            public String getName(){
                return name;
            }

            public String getUser_pic(){
                return user_pic;
            }

            public String getIs_friend(){
                return is_friend;
            }
        }
    }
}
