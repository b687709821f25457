package com.bralarel.ejianli.bean;

import java.io.Serializable;

/**
 *  * @Description:    回复实体类
 *     回复
 */

public class AddSmBBSReplyReply implements Serializable{
  public String  user_pic ;//用户图像
public String    reply_time ;//回复时间
  public String  reply_content ;//回复内容
  public String  is_host ;//是否发帖人
   public String bbs_id ;//帖子id
   public String  be_repled_user_id ;//被回复人id
   public String  be_repled_user_name ;//被回复人名称
   public String  reply_user_id ;//回复人id
    public String  reply_user_name ;//回复人名称
    /**
     * Held as a String, unlike the int prais_number on AddSmBBSReply, so parse it before any
     * arithmetic.
     */
    public String  prais_number ;//赞数量
}
