package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    回复我的通讯论坛列表

 */

public class GetSmBBSReplyToMe implements Serializable {
    public int totalRecorder;// 一共多少条记录
    public int curPage;// 当前页码
    public int totalPage;// 总页数
    public List<ReplyToMeList> replyToMeLists;

    public class ReplyToMeList implements Serializable {
        public String bbs_id;// 通讯论坛id
        public String project_group_id;// 参与群组id
        public String post_name;// 通讯论坛名字
        public String post_content;// 通讯论坛内容
        /**
         * Inverted flag: "0" means the original poster and any other value means not.
         */
        public String is_host;// 是否是楼主 0是 !0 否
        public String reply_time;// 帖子回复时间
        public String bbs_reply_id;// 帖子回复id
        public String reply_content;// 帖子回复内容
        public String reply_user_name;// 帖子回复人用户名称
        public String reply_user_pic;// 帖子回复人用户头像
        public String reply_user_id;// 帖子回复用户id
        /**
         * The be_ fields describe the earlier reply that this one answers. The fields above them
         * describe the new reply.
         */
        public String be_bbs_reply_id;// 被帖子回复回复id
        public String be_reply_user_id;// 被帖子回复用户id
        public String be_reply_time;// 被帖子回复时间
        public String be_reply_content;// 被帖子回复内容
        public String be_reply_user_name;// 被帖子回复人用户名称
        public String be_reply_user_pic;// 被帖子回复人用户头像
    }
}
