/*
 * Holds the login response shown in the class comment: errcode at the top level and msg nesting
 * the user, authorization and unit objects. Field names, including the underscored ones in
 * UserEntity, mirror the JSON keys.
 */
package com.bralarel.ejianli.bean;

/**
 * 登录返回的当前用户信息(保存为 "userinfo")
 * msg : {"user":{"user_id":3,"name":"张三","user_pic":"http://...","unit_name":"单位","loginid":"13800000000"},
 *        "authorization":{},"unit":{}}
 */
public class NewUserInfo {
    private MsgEntity msg;
    /**
     * Being a primitive, errcode reads 0 until something sets it.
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
        private UserEntity user;
        private AuthorityEntry authorization;
        private UnitEntity unit;

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public void setAuthorization(AuthorityEntry authorization) {
            this.authorization = authorization;
        }

        public void setUnit(UnitEntity unit) {
            this.unit = unit;
        }

        public UserEntity getUser() {
            return user;
        }

        public AuthorityEntry getAuthorization() {
            return authorization;
        }

        public UnitEntity getUnit() {
            return unit;
        }

        /**
         * Declares no fields, so an instance holds none of the authorization object's contents.
         */
        public static class AuthorityEntry {
        }

        /**
         * Declares no fields, so an instance holds none of the unit object's contents.
         */
        public static class UnitEntity {
        }

        public static class UserEntity {
            /**
             * Being a primitive, user_id reads 0 until it is set, unlike the String fields below,
             * which stay null.
             */
            private int user_id;
            private String name;
            private String user_pic;
            private String unit_name;
            /**
             * Kept as a String like the other text fields. The sample shows an eleven-digit
             * phone-style login id, which is text here and never a number.
             */
            private String loginid;

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public void setLoginid(String loginid) {
                this.loginid = loginid;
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

            public String getUnit_name() {
                return unit_name;
            }

            public String getLoginid() {
                return loginid;
            }
        }
    }
}
