/*
 * Holds one reply attachment record in public fields. Identifiers are strings, while type and
 * is_reply are ints.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class ReplyFile implements Serializable {
    public String extra_notice_mime_id;
    public String extra_notice_id;
    public int type;
    public String mime;
    public String name;
    public int is_reply;
    public String insert_time;
    public String user_id;
    public String unit_id;
}
