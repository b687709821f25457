/*
 * Wraps one NoticeDetailsNotice, set through the constructor or the setter.
 */
package com.bralarel.ejianli.bean;

public class NoticeDetailsMsg{
    private NoticeDetailsNotice notice;

    public NoticeDetailsMsg(){}

    public NoticeDetailsMsg(NoticeDetailsNotice notice){
        super();
        this.notice=notice;
    }

    public NoticeDetailsNotice getNotice(){
        return notice;
    }

    public void setNotice(NoticeDetailsNotice notice){
        this.notice=notice;
    }

    @Override
    public String toString(){
        // Delegates to the notice's own toString; a null notice prints as notice=null.
        return "notice=" + notice;
    }
}
