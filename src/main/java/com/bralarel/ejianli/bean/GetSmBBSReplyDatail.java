package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取我的通讯论坛回复内容
 */

public class GetSmBBSReplyDatail implements Serializable{
    public String user_pic;// 用户头像
    public String user_name;// 用户名称
    public String user_id;// 用户id
    public String reply_content;// 回复内容
    public String bbs_reply_id;// 回复id
    public int tread_number;// 踩的数量
    public int viewed_number;// 浏览数量
    public int prais_number;// 赞的数量
    public int reply_number;// 回复数量
    /**
     * A String, unlike the int counts around it, so parse it before arithmetic.
     */
    public String mime_number;// 附件数量
    public String insert_time;
    /**
     * Inverted flag: "0" means the replier is the original poster and "1" means not.
     */
    public String is_host;// 是否是楼主  0 是  1  否
    public String bbs_id;// 通讯论坛id
    public String post_content;// 通讯论坛内容
    public String post_name;// 通讯论坛名称
     public List<Mime> mimes;
    public class Mime  implements Serializable{
      public   String type ;
      public  String insert_time ;
      public  String mime ;
      public  String mime_name ;

}
}
