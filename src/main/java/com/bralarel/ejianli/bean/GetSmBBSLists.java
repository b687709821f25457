/*
 * Holds one page of forum posts. totalRecorder, curPage and totalPage describe the paging, and
 * posts carries the entries on the current page together with their counters and attachments.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取通讯论坛列表信息
 */

public class GetSmBBSLists implements Serializable{
    public int totalRecorder;// 一共多少条记录
    public int curPage;// 当前页码
    public int totalPage;// 总页数
    /**
     * Post and its Mime are non-static inner classes, so each Mime is tied to a Post and each Post
     * to a list instance.
     */
    public List<Post> posts;

    public class Post  implements Serializable{
        public  String sm_id ;//智能监理id
        public  String file_id ;//文件id
        public  String node_name ;//任务节点名称
        public  String file_name ;//文件名称
        public  String user_name ;//用户名称
        public  String user_id ;//用户id
        public  String user_pic ;//用户头像
        public  String project_group_id ;//参与群组id
        public  String unit_name ;//单位名称
        public  String post_name ;//通讯论坛名称
        public  String post_content ;//通讯论坛内容
        public  String insert_time ;//插入时间
        public  String bbs_id ;//通讯论坛id
        /**
         * These counters are ints, while GetSmBBSDetails keeps its tread, attachment and reply
         * counts as Strings.
         */
        public int viewed_number;// 浏览数量
        public int tread_number;// 踩的数量
        public int reply_number;// 回复数量
        public int prais_number;// 赞成数量
       public List<Mime> mimes;
      public   class Mime   implements Serializable{
          public   String type ;
          public   String insert_time ;
          public   String mime ;
          public   String mime_name ;

    }
    }
}
