package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    获取我的通讯论坛回复列表

 */

public class GetSmBBSReplyLists implements Serializable {
    public int totalRecorder;// 一共多少条记录
    public int curPage;// 当前页码
    public int totalPage;// 总页数
    public List<ReplyList> replyLists;

    public class ReplyList implements Serializable {
        public String user_name;// 用户名称
        public String user_pic;// 用户头像
        public String user_id;// 用户id
        public String bbs_reply_id;// 回复id
        public String reply_content;// 回复内容
        public String reply_time;// 回复时间
        /**
         * floor_number is a String, so sort numerically only after parsing it.
         */
        public String floor_number;// 楼号
        /**
         * Only "0" means not praised. Any other value means praised.
         */
        public String is_praise;// 是否被赞 0未赞 其他已赞
        public int prais_number;// 赞的数量
        public int tread_number;// 踩的数量
        public int viewed_number;// 浏览数量
        public int mime_number;// 附件个数
        public int reply_number;// 回复数量
        public List<ReplyReply> reply_replys;
        /**
         * Attachments sit under reply_mimes here, not under mimes as in the other BBS beans.
         */
        public List<Mime> reply_mimes;

        public class ReplyReply implements Serializable {
            public String reply_user_name;// 回复人的用户名称
            public String reply_user_id;// 回复人的用户id
            public String be_repled_user_name;// 被回复人的用户名称
            public String be_repled_user_id;// 被回复人的用户id
            public String reply_content;// 回复内容
        }

        public class Mime  implements Serializable{
            /**
             * A String code from "1" to "5", so compare it as text, for example "2" for an image.
             */
            public  String type;        //附件类型  文件  ：1 图片：2  视频：3  音频：4 其他：5
            public  String  insert_time;//插入文件时间
            public  String  mime;//文件名
            public  String  mime_name;//文件名称
        }

    }
}
