/*
 * Carries one forum reply as plain public fields with no behaviour of its own: its author, times,
 * counters, attachment list and the replies made to it. Mime and ReplyReply are inner classes
 * without static, so creating one needs an enclosing AddSmBBSReply instance.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    回复实体类(楼主)
 *  
 */

public class AddSmBBSReply implements Serializable{
   public String user_name ;
   public String user_pic ;
   public String user_id ;
   public String reply_time ;
   public String reply_content ;
   public String is_host ;
   public String bbs_reply_id ;
   public String bbs_id ;
   public String be_repled_user_name ;
   public String be_repled_user_id ;
   public int viewed_number ;
   public String floor_number ;
   public int tread_number ;
   public int mime_number ;
   public int reply_number ;
   public int prais_number ;
   public List<Mime> mimes;
       /**
        * Each entry holds both the replier and the user being replied to, plus the text, but it
        * has no id or time of its own.
        */
       public   List<ReplyReply> reply_replys ;


    public class Mime  implements Serializable{
        public   String type ;
        public   String insert_time ;
        public   String mime ;
        public   String mime_name ;

    }

    public class ReplyReply  implements Serializable{
        public   String reply_user_name ;
        public   String reply_content ;
        public   String reply_user_id ;
        public   String be_repled_user_id ;
        public   String be_repled_user_name ;
    }


}
