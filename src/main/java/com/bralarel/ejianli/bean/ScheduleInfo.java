/*
 * Holds one schedule's full detail inside an envelope of msg plus an integer errcode. The object
 * tree runs ScheduleInfo → MsgEntity → ScheduleEntity, and ScheduleEntity in turn owns one
 * TemplateEntity and three lists of users, files and reply files. Every class is a mutable holder
 * with plain setters and getters and no checks, so the tree's shape is whatever the filler sets.
 * Nothing is created by default, so a reader walking getMsg().getSchedule().getUsers() has to
 * check each step for null.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * Top-level envelope; nothing ties errcode to msg, so either can be set without the other and a
 * caller judging the outcome has to read both.
 */
public class ScheduleInfo {
    /**
     * Null until setMsg is called; no default MsgEntity is built.
     */
    private MsgEntity msg;
    /**
     * Primitive int, so it reads 0 when never set, which can't be told apart from an explicit 0.
     */
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    /**
     * Static nested class, so it can be built without a ScheduleInfo instance; it only wraps the
     * single schedule below.
     */
    public static class MsgEntity {
        /**
         * Null until setSchedule is called.
         */
        private ScheduleEntity schedule;

        public void setSchedule(ScheduleEntity schedule) {
            this.schedule = schedule;
        }

        public ScheduleEntity getSchedule() {
            return schedule;
        }

        /**
         * One schedule in full. Unlike SchedulesInfo.SchedulesEntity, its delay, real_finish_time
         * and expected_end_time are ints rather than Strings, so the two types can't be copied
         * field by field without conversion.
         */
        public static class ScheduleEntity {
            private String name;
            private int schedule_id;
            private String result;
            private String unit_name;
            private String week;
            /**
             * Stored as an int with no range check; negative values are kept as given.
             */
            private int delay;
            /**
             * is_finish and is_start are int flags, not booleans, and nothing here limits them to
             * particular values.
             */
            private int is_finish;
            private int is_start;
            /**
             * An int holds at most 2147483647, so any larger time value can't be stored here.
             */
            private int real_finish_time;
            private int month;
            /**
             * Stored as given; nothing here checks it against month or week.
             */
            private int month_or_week;
            private int year;
            private int expected_end_time;
            /**
             * Null until setTemplate is called.
             */
            private TemplateEntity template;
            /**
             * users, files and replyFiles each stay null until set and are stored and returned by
             * reference, so changes made through a getter's result show up in this object.
             */
            private List<UsersEntity> users;
            private List<FilesEntity> files;
            private List<ReplyFilesEntity> replyFiles;

            /**
             * Has the same name, schedule_mime_id and mime fields as its neighbours but is a
             * separate type with no shared parent.
             */
            public static class TemplateEntity {
                private String name;
                private int schedule_mime_id;
                private String mime;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getSchedule_mime_id() {
                    return schedule_mime_id;
                }

                public void setSchedule_mime_id(int schedule_mime_id) {
                    this.schedule_mime_id = schedule_mime_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }
            }

            /**
             * One user tied to the schedule; its is_finish and is_start are separate from the
             * schedule-level fields of the same names, and nothing keeps the two in step.
             */
            public static class UsersEntity {
                private String name;
                private int user_id;
                /**
                 * Kept as a String while user_id is an int, so the two ids can't be compared
                 * without converting one of them.
                 */
                private String loginid;
                private int is_finish;
                private int is_start;
                private int type;
                private String user_pic;
                /**
                 * Separate from user_id; the code sets each only through its own setter and links
                 * them in no way.
                 */
                private int schedule_user_id;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getLoginid() {
                    return loginid;
                }

                public void setLoginid(String loginid) {
                    this.loginid = loginid;
                }

                public int getIs_finish() {
                    return is_finish;
                }

                public void setIs_finish(int is_finish) {
                    this.is_finish = is_finish;
                }

                public int getIs_start() {
                    return is_start;
                }

                public void setIs_start(int is_start) {
                    this.is_start = is_start;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getUser_pic() {
                    return user_pic;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }

                public int getSchedule_user_id() {
                    return schedule_user_id;
                }

                public void setSchedule_user_id(int schedule_user_id) {
                    this.schedule_user_id = schedule_user_id;
                }
            }

            /**
             * Has the same five fields as ReplyFilesEntity, yet the two are unrelated types, so a
             * List<FilesEntity> can't be passed where a List<ReplyFilesEntity> is expected.
             */
            public static class FilesEntity {
                private String mime;
                private int schedule_mime_id;
                private int type;
                private int user_id;
                /**
                 * Int flag with no range check; reads 0 until set.
                 */
                private int checked;

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getSchedule_mime_id() {
                    return schedule_mime_id;
                }

                public void setSchedule_mime_id(int schedule_mime_id) {
                    this.schedule_mime_id = schedule_mime_id;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public int getChecked() {
                    return checked;
                }

                public void setChecked(int checked) {
                    this.checked = checked;
                }
            }

            /**
             * Field-for-field match of FilesEntity; a change to one layout has to be repeated in
             * the other by hand.
             */
            public static class ReplyFilesEntity {
                private String mime;
                private int schedule_mime_id;
                private int type;
                private int user_id;
                private int checked;

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public int getSchedule_mime_id() {
                    return schedule_mime_id;
                }

                public void setSchedule_mime_id(int schedule_mime_id) {
                    this.schedule_mime_id = schedule_mime_id;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public int getChecked() {
                    return checked;
                }

                public void setChecked(int checked) {
                    this.checked = checked;
                }
            }

            /**
             * None of these setters validate: negative ids, out-of-range months and null strings
             * are all stored as given.
             */
            public void setSchedule_id(int schedule_id) {
                this.schedule_id = schedule_id;
            }

            public void setResult(String result) {
                this.result = result;
            }

            public void setIs_finish(int is_finish) {
                this.is_finish = is_finish;
            }

            public void setIs_start(int is_start) {
                this.is_start = is_start;
            }

            public void setReal_finish_time(int real_finish_time) {
                this.real_finish_time = real_finish_time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public void setMonth_or_week(int month_or_week) {
                this.month_or_week = month_or_week;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public void setExpected_end_time(int expected_end_time) {
                this.expected_end_time = expected_end_time;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public void setWeek(String week) {
                this.week = week;
            }

            public void setDelay(int delay) {
                this.delay = delay;
            }

            /**
             * Stores the reference passed in, so later changes to that TemplateEntity are seen
             * through getTemplate.
             */
            public void setTemplate(TemplateEntity template) {
                this.template = template;
            }

            /**
             * Keeps the caller's list itself rather than a copy; the same holds for setFiles and
             * setReplyFiles.
             */
            public void setUsers(List<UsersEntity> users) {
                this.users = users;
            }

            public void setFiles(List<FilesEntity> files) {
                this.files = files;
            }

            public void setReplyFiles(List<ReplyFilesEntity> replyFiles) {
                this.replyFiles = replyFiles;
            }

            /**
             * Getters return the raw field; ints read 0 and objects read null if their setters
             * were never called.
             */
            public int getSchedule_id() {
                return schedule_id;
            }

            public String getResult() {
                return result;
            }

            public int getIs_finish() {
                return is_finish;
            }

            public int getIs_start() {
                return is_start;
            }

            public int getReal_finish_time() {
                return real_finish_time;
            }

            public String getName() {
                return name;
            }

            public int getMonth() {
                return month;
            }

            public int getMonth_or_week() {
                return month_or_week;
            }

            public int getYear() {
                return year;
            }

            public int getExpected_end_time() {
                return expected_end_time;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public String getWeek() {
                return week;
            }

            public int getDelay() {
                return delay;
            }

            public TemplateEntity getTemplate() {
                return template;
            }

            /**
             * Returns the stored list itself, or null if setUsers was never called; callers should
             * check before iterating.
             */
            public List<UsersEntity> getUsers() {
                return users;
            }

            public List<FilesEntity> getFiles() {
                return files;
            }

            public List<ReplyFilesEntity> getReplyFiles() {
                return replyFiles;
            }


        }
    }
}
