/*
 * Holds the user list and a single admin entry used when picking recipients for a coordination
 * notice. Each entry carries id, name, picture and sort-letter Strings, and User adds a selection
 * flag.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发送协调通知     网络请求结果   用户集合
 *
 */
public class InformRequestResult implements Serializable{
    public List<User> users;
    public Admin admin;

    public class Admin implements Serializable{
        public String user_id;
        public String name;
        public String user_pic;
        public String sortLetters;
    }
    public class User implements Serializable{
        public String user_id;
        public String name;
        public String user_pic;
        public String sortLetters;  //显示数据拼音的首字母
        /**
         * Defaults to false and, being a non-transient field, is written along with the data when
         * the object is serialized.
         */
        public boolean isCheck;

        /**
         * Joins all five fields for logging; a null field prints as the text null rather than
         * throwing.
         */
        @Override
        public String toString() {
            return "User{" +
                    "user_id='" + user_id + '\'' +
                    ", name='" + name + '\'' +
                    ", user_pic='" + user_pic + '\'' +
                    ", sortLetters='" + sortLetters + '\'' +
                    ", isCheck=" + isCheck +
                    '}';
        }
    }
}
