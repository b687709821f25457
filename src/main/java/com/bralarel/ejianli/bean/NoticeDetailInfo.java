/*
 * Holds a notice detail as a tree of plain data objects. The outer object carries an error code
 * beside a msg wrapper, the wrapper holds one notice, and the notice holds scalar fields plus
 * lists of attachment entries and of receiving and copied units. No method computes anything: each
 * getter and setter reads or writes one field. Every field is also public, so direct field access
 * and the accessors touch the same state. Each nested type is a non-static inner class, so an
 * instance can only be created through an instance of its enclosing type. Unset numbers stay 0,
 * and unset strings, lists and unit objects stay null.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * Top of the tree. msg and errcode are set independently, so a reader of msg cannot infer from
 * errcode whether msg is non-null.
 */
public class NoticeDetailInfo {
    public MsgEntity msg;
    /**
     * An int defaulting to 0, so data that never sets it reads the same as data that sets it to 0.
     */
    public int errcode;

    public MsgEntity getMsg() {
        return msg;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    /**
     * Wrapper holding a single notice. Being an inner class of NoticeDetailInfo, it is created
     * from outside as info.new MsgEntity() rather than new MsgEntity().
     */
    public class MsgEntity {
        public NoticeEntity notice;

        public NoticeEntity getNotice() {
            return notice;
        }

        public void setNotice(NoticeEntity notice) {
            this.notice = notice;
        }

        /**
         * Flat record of one notice. Time-like values come in two forms: notice_dt, finish_dt and
         * confirm_time are ints, while reply_time, rectify_time, end_time, expect_finish_time and
         * recheck_time are strings. Code that compares or formats them must handle each form
         * separately. Its nested entity types need a NoticeEntity instance to be created, e.g.
         * notice.new MimesEntity().
         */
        public class NoticeEntity {
            public String title;
            /**
             * An int flag, not a boolean; nothing here restricts it to 0 or 1.
             */
            public int is_reply;
            public String reply_time;
            public String content;
            public String project_name;
            public int level;
            public int notice_dt;
            public String reply_content;
            public int project_id;
            public int status;
            public int finish_dt;
            public int project_group_id;
            public String project_group_name;
            public int project_or_group;
            public String rectify_time;
            public String reject_reason;
            /**
             * This type is a separate int from notice_type and from the type field of each
             * attachment entry; setting one leaves the others unchanged.
             */
            public int type;
            public int notice_id;
            public int confirm_time;
            /**
             * Task and acceptance identifiers here are strings, while notice_id, project_id and
             * project_group_id are ints. NoticeDetailsNotice holds project_task_id as an int, so
             * moving the value between the two types needs a conversion.
             */
            public String project_task_id;
            public String unit_name;
            public String end_time;
            public String expect_finish_time;
            /**
             * extra_notice_id is an int here, while ReplyFile holds a value of the same name as a
             * string.
             */
            public int extra_notice_id;
            public String com_acceptance_task_id;
            public String old_amtask_id;
            public String house_delivery_task_id;
            public String recheck_amtask_id;
            public String sign1;    //图文
            public String sign2;    //语音
            /**
             * Unlike sign1 and sign2, these three have no accessors and are read or written only
             * through the public fields.
             */
            public String sign_output;
            public String sign_reply;
            public String sign_recheck;
            public String reply_work;
            public String location;

            /**
             * notice_type has an accessor pair; notice_type_other is a separate free-text string,
             * and nothing here links the two.
             */
            public int notice_type;
            public String notice_type_other;

            /**
             * The four lists and the two unit fields stay null until set, so iterate only after a
             * null check. An empty list and a missing list are different states.
             */
            public List<MimesEntity> mimes;
            /**
             * outputMimes has no accessor pair, unlike mimes, replyMimes and replyNoticeMime.
             */
            public List<OutputMimes> outputMimes;
            /**
             * replyNoticeMime and replyMimes share the element type ReplyMimesEntity but are
             * separate fields; setting one leaves the other unchanged.
             */
            public List<ReplyMimesEntity> replyNoticeMime;
            public List<ReplyMimesEntity> replyMimes;
            /**
             * A single receiving unit, whereas ccUnits is a list. Both element types expose only
             * public name and unit_id fields.
             */
            public ReciveUnit reciveUnit;
            public List<CcUnits> ccUnits;

            public int specialty;            //专业 1.土建 2.管道 3.设备 4.装饰
            /**
             * output_user_level and reply_user_level are ints and output_user_type is a string.
             * These and the remaining fields down to user_id have no accessors.
             */
            public int output_user_level;
            public int reply_user_level;
            public String recheck_time;
            public String output_user_type;
            public String output_content;
            public String user_id;

            public String getProject_name() {
                return project_name;
            }

            public void setProject_name(String project_name) {
                this.project_name = project_name;
            }

            /**
             * Returns the stored list reference itself, so changes made through it show up in this
             * notice.
             */
            public List<CcUnits> getCcUnits() {
                return ccUnits;
            }

            public void setCcUnits(List<CcUnits> ccUnits) {
                this.ccUnits = ccUnits;
            }

            public int getProject_or_group() {
                return project_or_group;
            }

            public void setProject_or_group(int project_or_group) {
                this.project_or_group = project_or_group;
            }

            public ReciveUnit getReciveUnit() {
                return reciveUnit;
            }

            public void setReciveUnit(ReciveUnit reciveUnit) {
                this.reciveUnit = reciveUnit;
            }

            public List<ReplyMimesEntity> getReplyMimes() {
                return replyMimes;
            }

            public void setReplyMimes(List<ReplyMimesEntity> replyMimes) {
                this.replyMimes = replyMimes;
            }

            public String getProject_group_name() {
                return project_group_name;
            }

            public void setProject_group_name(String project_group_name) {
                this.project_group_name = project_group_name;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public int getConfirm_time() {
                return confirm_time;
            }

            public void setConfirm_time(int confirm_time) {
                this.confirm_time = confirm_time;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getProject_task_id() {
                return project_task_id;
            }

            public void setProject_task_id(String project_task_id) {
                this.project_task_id = project_task_id;
            }

            public int getNotice_type() {
                return notice_type;
            }

            public void setNotice_type(int notice_type) {
                this.notice_type = notice_type;
            }

            public int getNotice_id() {
                return notice_id;
            }

            public void setNotice_id(int notice_id) {
                this.notice_id = notice_id;
            }

            public String getReject_reason() {
                return reject_reason;
            }

            public void setReject_reason(String reject_reason) {
                this.reject_reason = reject_reason;
            }

            public String getNotice_type_other() {
                return notice_type_other;
            }

            public void setNotice_type_other(String notice_type_other) {
                this.notice_type_other = notice_type_other;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getNotice_dt() {
                return notice_dt;
            }

            public void setNotice_dt(int notice_dt) {
                this.notice_dt = notice_dt;
            }

            public String getReply_content() {
                return reply_content;
            }

            public void setReply_content(String reply_content) {
                this.reply_content = reply_content;
            }

            public int getProject_id() {
                return project_id;
            }

            public void setProject_id(int project_id) {
                this.project_id = project_id;
            }

            public int getFinish_dt() {
                return finish_dt;
            }

            public void setFinish_dt(int finish_dt) {
                this.finish_dt = finish_dt;
            }

            public int getIs_reply() {
                return is_reply;
            }

            public void setIs_reply(int is_reply) {
                this.is_reply = is_reply;
            }

            public String getReply_time() {
                return reply_time;
            }

            public void setReply_time(String reply_time) {
                this.reply_time = reply_time;
            }

            public int getSpecialty() {
                return specialty;
            }

            public void setSpecialty(int specialty) {
                this.specialty = specialty;
            }

            public String getSign1() {
                return sign1;
            }

            public void setSign1(String sign1) {
                this.sign1 = sign1;
            }

            public String getSign2() {
                return sign2;
            }

            public void setSign2(String sign2) {
                this.sign2 = sign2;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public String getRectify_time() {
                return rectify_time;
            }

            public void setRectify_time(String rectify_time) {
                this.rectify_time = rectify_time;
            }

            /**
             * num sits among the methods but is an ordinary public field like the rest, with its
             * own accessor pair.
             */
            public String num;

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public List<MimesEntity> getMimes() {
                return mimes;
            }

            public void setMimes(List<MimesEntity> mimes) {
                this.mimes = mimes;
            }

            public List<ReplyMimesEntity> getReplyNoticeMime() {
                return replyNoticeMime;
            }

            public void setReplyNoticeMime(List<ReplyMimesEntity> replyNoticeMime) {
                this.replyNoticeMime = replyNoticeMime;
            }

            /**
             * Attachment entry of the notice. name is reachable only as a public field since it
             * has no accessors; the other three fields have both getter and setter.
             */
            public class MimesEntity {
                public int notice_mime_id;
                public int type;
                public String name;
                public String mime;

                public int getNotice_mime_id() {
                    return notice_mime_id;
                }

                public void setNotice_mime_id(int notice_mime_id) {
                    this.notice_mime_id = notice_mime_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }

            /**
             * Same fields and accessors as OutputMimes, without the name held by MimesEntity. It
             * is the element type of both replyMimes and replyNoticeMime.
             */
            public class ReplyMimesEntity {
                public int notice_mime_id;
                public int type;
                public String mime;

                public int getNotice_mime_id() {
                    return notice_mime_id;
                }

                public void setNotice_mime_id(int notice_mime_id) {
                    this.notice_mime_id = notice_mime_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }

            /**
             * Only public fields and the implicit constructor. unit_id is a string, while project
             * ids elsewhere in the notice are ints.
             */
            public class CcUnits{
                public String name;
                public String unit_id;
            }

            /**
             * Identical in shape to CcUnits but a distinct type, so a CcUnits value cannot be
             * assigned to reciveUnit without copying its fields.
             */
            public class ReciveUnit{
                public String name;
                public String unit_id;
            }


            /**
             * Element type of outputMimes. Its fields and accessors match ReplyMimesEntity one for
             * one, yet the two types are not interchangeable.
             */
            public class OutputMimes{
                public int notice_mime_id;
                public int type;
                public String mime;

                public int getNotice_mime_id() {
                    return notice_mime_id;
                }

                public void setNotice_mime_id(int notice_mime_id) {
                    this.notice_mime_id = notice_mime_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
