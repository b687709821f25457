/*
 * Holds one page of posts: totalRecorder, curPage and totalPage give the paging, and each
 * postLists entry carries a post's task, file, author and counter fields along with its
 * attachments.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    获取我的通讯论坛

 */

public class GetSmBBSOfMe implements Serializable {
    public int totalRecorder;// 一共多少条记录
    public int curPage;// 当前页码
    public int totalPage;// 总页数
    public List<PostList> postLists;

    public class PostList implements Serializable {
        public String sm_id;// 智能监理计划
        public String project_group_id;// 参与项目群组
        public String unit_name;// 单位名称
        public String file_name;//文件名称
        public String node_name;//节点名称
        public String user_name;//用户名称
        public String user_id;//用户id
        public String user_pic;//用户头像
        public String post_name;//讨论主题
        public String post_content;//讨论内容
        public String insert_time;
        public String file_id;//文件id
        public String bbs_id;
        /**
         * mime_number is a String while the other counters are ints, so it must be parsed before
         * it is compared or summed.
         */
        public String mime_number;
        public int prais_number;// 喜欢数量
        public int viewed_number;// 查看数量
        public int reply_number;// 回复数量
        public int tread_number;// 踩数量
       /**
        * Attachment entries. Mime is non-static, so each one needs an enclosing PostList instance.
        */
       public List<Mime> mimes;
         public class Mime   implements Serializable{
            public   String type ;
            public  String insert_time ;
            public  String mime ;
            public  String mime_name ;

         }
    }

}
