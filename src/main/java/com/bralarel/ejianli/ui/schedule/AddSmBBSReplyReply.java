/*
 * Serializable holder of string fields for one reply: post id, replying and replied-to user,
 * avatar, time, host flag, content and praise count.
 */
package com.bralarel.ejianli.ui.schedule;

import java.io.Serializable;

public class AddSmBBSReplyReply implements Serializable {
    public String bbs_id;
    public String reply_user_id;
    public String reply_user_name;
    public String user_pic;
    public String reply_time;
    public String is_host;
    public String reply_content;
    public String be_repled_user_id;
    public String be_repled_user_name;
    public String prais_number;
}
