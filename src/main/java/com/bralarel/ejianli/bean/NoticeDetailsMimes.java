/*
 * Holds one attachment record in private fields behind accessors. It is built either empty and
 * filled by setters, or in one step by the four-argument constructor.
 */
package com.bralarel.ejianli.bean;

public class NoticeDetailsMimes{
    private int notice_mime_id;

    private String template_id;

    private String mime;

    private int type;

    public NoticeDetailsMimes(){}

    /**
     * Arguments are assigned by position. template_id and mime are both strings, so swapping them
     * compiles without error.
     */
    public NoticeDetailsMimes(int notice_mime_id,String template_id,String mime,int type){
        super();
        this.notice_mime_id=notice_mime_id;
        this.template_id=template_id;
        this.mime=mime;
        this.type=type;
    }

    public int getNotice_mime_id(){
        return notice_mime_id;
    }

    public void setNotice_mime_id(int notice_mime_id){
        this.notice_mime_id=notice_mime_id;
    }

    public String getTemplate_id(){
        return template_id;
    }

    public void setTemplate_id(String template_id){
        this.template_id=template_id;
    }

    public String getMime(){
        return mime;
    }

    public void setMime(String mime){
        this.mime=mime;
    }

    public int getType(){
        return type;
    }

    public void setType(int type){
        this.type=type;
    }

    @Override
    public String toString(){
        // For (3, "t1", "a.jpg", 1) this yields NoticeDetailsMimes [notice_mime_id=3,
        // template_id=t1, mime=a.jpg, type=1]; a null string prints as null.
        return "NoticeDetailsMimes [notice_mime_id=" + notice_mime_id + ", template_id=" + template_id + ", mime="
                + mime + ", type=" + type + "]";
    }
}
