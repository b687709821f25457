/*
 * Records one image mark in public fields with no methods: its page, position, size, comment and
 * owner.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class PaintImageData implements Serializable {

    /**
     * Starts at 1, while every other number starts at 0 and every string at null.
     */
    public int page = 1;
    public String path;
    public int loc_x;
    public int loc_y;
    public float length;
    public float wide;
    public String comment;
    public String file_name;
    public String mime_mark_id;
    public int mark_type;
    public int pdfwidth;
    public int pdfheight;

    public boolean istemporary=false;//是否是区别图片展示界面和涂鸦界面记录的临时变量，false为默认显示图片，true为临时涂鸦
    public String user_id;//该笔数据所属的用户
}
