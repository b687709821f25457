/*
 * One registered user found in the phone book, with fields named like the keys of a users entry in
 * PhoneBookInfo's sample JSON.
 */
package com.bralarel.ejianli.bean;

/**
 * 通讯录中已注册的用户；is_friend 为 1 表示已是好友
 */
public class PhoneBookInfoUsers {
    private int user_id;
    private String name;
    private String phone;
    private String user_pic;
    /**
     * An int flag that mirrors the JSON's 0/1 value and is not a boolean. If it is never set it
     * reads 0, which means not a friend.
     */
    private int is_friend;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }
}
