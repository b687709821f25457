/*
 * Pairs a token string with a User record whose fields are all public Strings except the int
 * status.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class UserResult implements Serializable {

    public User user;
    public String token;

    /**
     * Non-static inner class, so each User keeps a reference to its enclosing UserResult.
     */
    public class User implements Serializable {
        public int status;
        public String user_id;
        public String name;
        public String signature;
        public String wechat;
        public String qq;
        public String facebook;
        public String zone;
        public String driver_license;
        public String em_id;
        public String user_pic;
        public String email;
        public String password;
        public String phone;
    }
}
