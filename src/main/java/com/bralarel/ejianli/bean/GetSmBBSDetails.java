package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取通讯论坛详情信息
 */

public class GetSmBBSDetails implements Serializable{
    public String sm_name;// 智能监理名称
    public String project_group_name;// 项目名称
    public String file_name;// 文件名称
    public String user_name;// 用户名称
    public String user_pic;// 用户头像
    public String user_id;// 用户id
    public String post_name;// 通讯论坛名称
    public String post_content;// 通讯论坛内容
    public String insert_time;// 发布时间
    /**
     * Both flags use "0" for no and "1" for yes.
     */
    public String is_collect;// 是否被收藏 0未收藏 1已收藏
    public String is_praise;// 是否被赞 0未赞 1已赞
    public String bbs_id;// 通讯论坛id
    /**
     * Counts mix types. viewed_number and prais_number are ints that default to 0, while the
     * tread, mime and reply counts are Strings that default to null.
     */
    public int viewed_number;// 浏览数量
    public String tread_number;// 踩的数量
    public String mime_number;// 附件数量
    public String reply_number;// 回复数量
    public int prais_number;// 赞成数量
     public List<Mime> mimes;
    public class Mime  implements Serializable{
      public   String type ;
      public  String insert_time ;
      public  String mime ;
      public  String mime_name ;

}
}
