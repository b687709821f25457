/*
 * Wrapper for the contact-matching response: errcode plus msg, which mirrors the users array shown
 * above. PhoneBookInfoUsers holds each entry.
 */
package com.bralarel.ejianli.bean;

/**
 * 通讯录匹配结果
 * msg : {"users":[{"user_id":3,"name":"张三","phone":"13800000000","user_pic":"http://...","is_friend":0}]}
 */
public class PhoneBookInfo {
    private PhoneBookInfoMsg msg;
    private int errcode;

    public PhoneBookInfoMsg getMsg() {
        return msg;
    }

    public void setMsg(PhoneBookInfoMsg msg) {
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
