/*
 * Wrapper for the notice-details response: errcode plus msg, which mirrors the notice object with
 * its attachment list shown in the class comment.
 */
package com.bralarel.ejianli.bean;

/**
 * 通知详情(附件图片)
 * msg : {"notice":{...,"mimes":[{"notice_mime_id":1,"mime":"http://...","type":1}]}}
 */
public class NoticeDetailsInfo {
    private NoticeDetailsMsg msg;
    private int errcode;

    public NoticeDetailsMsg getMsg() {
        return msg;
    }

    public void setMsg(NoticeDetailsMsg msg) {
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
