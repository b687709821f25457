/*
 * Holds one coordination notice: header fields, receiving units, copied units, attachments and
 * per-unit replies. Level, status and the nested flags are ints, while ids and times are Strings.
 * The four lists are filled independently, and their element types are non-static inner classes
 * that need an enclosing instance.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新建协调通知    发送给谁
 *
 */
public class InformDetailsResult implements Serializable{
    public String extra_notice_id;
    public String project_group_id;
    public String user_id;
    public String name;
    public String title;
    public String content;
    /**
     * Plain ints that default to 0 when never set, so an unset level or status reads the same as
     * 0.
     */
    public int level;
    public int status;
    public String com_acceptance_task_id;
    public String house_delivery_task_id;
    public String insert_time;
    public String type;
    public String unit_id;

    /**
     * Each list is null until assigned; check before iterating.
     */
    public List<SendToPerson> receives;
    public List<CopyToPerson> ccs;
    public List<File> mimes;
    public List<Reply> replyUnits;
    public class SendToPerson implements Serializable{
        public String unit_id;
        public String name;
    }
    public class CopyToPerson implements Serializable{
        public String unit_id;
        public String name;
    }
    /**
     * Inside this class the simple name File refers to this nested record, not java.io.File.
     */
    public class File implements Serializable{
        public String extra_notice_mime_id;
        public String extra_notice_id;
        public String user_id;
        public String mime;
        public String name;
        public int type;
        public String insert_time;
        public String unit_id;
        /**
         * Int flag that defaults to 0 when never set.
         */
        public int is_reply;
    }
    /**
     * Reply state for one unit; is_cc and has_reply are int flags, and replyMimes holds that
     * unit's reply attachments.
     */
    public class Reply implements Serializable{
        public String extra_notice_unit_id;
        public int is_cc;
        public String extra_notice_id;
        public String unit_id;
        public String user_id;
        public String reply_content;
        public String reply_time;
        public String name;
        public int has_reply;
        public List<ReplyFile> replyMimes;
    }

}
