package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取我的通讯论坛评论列表
 */

public class GetSmBBSReplyReplyLists implements Serializable{
    public int totalRecorder;// 一共多少条记录
    public int curPage;// 当前页码
    public int totalPage;// 总页数
    public List<ReplyReplyList> replyReplyLists;

    public class ReplyReplyList  implements Serializable{
      public   String  reply_user_id ;//评论人用户id
      public   String  user_pic ;//评论人头像
      /**
       * Inverted flag: "0" means the commenter is the original poster.
       */
      public   String  is_host ;//是否是楼主 0是 !0否
     public    String  reply_time ;//评论时间
     public    String  bbs_id ;//通讯论坛id
     /**
      * A String here, unlike the int prais_number in the reply beans.
      */
     public    String  prais_number ;//喜欢的数量
      public   String  reply_user_name ;//评论人用户名称
      public   String  reply_content ;//评论内容
      public   String  be_repled_user_id ;//被评论人用户id
      public   String  be_repled_user_name ;//被评论人用户名

    }
}
