/*
 * Models the response for an attendance plan: an error code plus a msg object whose attendances
 * list holds one entry per user per day. The nesting mirrors the sample JSON in the class comment,
 * so errcode, msg, attendances and each field name must match those keys exactly. Every member is
 * private behind a plain getter and setter that performs no checks.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

/**
 * @Description:
 *  <p>class类描述：勤务管理 -- 考勤信息 -- 获取考勤计划实体</p>  <p>其他（如不需要可不写此项）</p>
 */

public class AttendanceDayRecord {


    /**
     * errcode : 0
     * msg : {"attendances":[{"year":2017,"project_group_id":11,"user_id":20461101,"month":7,"attendance_id":162,"day":31}]}
     */

    private int errcode;
    /**
     * Null until set, so callers reading getMsg().getAttendances() must handle a missing msg or a
     * missing list.
     */
    private MsgBean msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * A static nested class, so it can be built without an AttendanceDayRecord instance.
     */
    public static class MsgBean {
        private List<AttendancesBean> attendances;

        public List<AttendancesBean> getAttendances() {
            return attendances;
        }

        public void setAttendances(List<AttendancesBean> attendances) {
            this.attendances = attendances;
        }

        /**
         * One attendance day for one user in one project group. The date is split into separate
         * year, month and day ints rather than a date type, as with month 7 and day 31 in the
         * sample.
         */
        public static class AttendancesBean {
            /**
             * year : 2017
             * project_group_id : 11
             * user_id : 20461101
             * month : 7
             * attendance_id : 162
             * day : 31
             */

            private int year;
            private int project_group_id;
            private int user_id;
            private int month;
            private int attendance_id;
            private int day;
            /**
             * rule, status, clock_in and clock_out are typed Object, so the reader must cast any
             * value stored there. None of these four keys appears in the sample.
             */
            private Object rule;
            private Object status;
            /**
             * The int fields after day are also absent from the sample. When one is never set it
             * keeps Java's default of 0, which cannot be told apart from a real zero.
             */
            private int working_time;
            private Object clock_in;
            private Object clock_out;
            private int out_attendance;
            private int total_attendance;
            private String name;
            /**
             * Stored as received; nothing here checks it against year, month and day.
             */
            private int day_of_week;

            /**
             * total_attendance and out_attendance are separate counts, and no method here relates
             * them.
             */
            public int getTotal_attendance() {
                return total_attendance;
            }

            public void setTotal_attendance(int total_attendance) {
                this.total_attendance = total_attendance;
            }

            public Object getStatus() {
                return status;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public int getWorking_time() {
                return working_time;
            }

            public void setWorking_time(int working_time) {
                this.working_time = working_time;
            }

            public int getOut_attendance() {
                return out_attendance;
            }

            public void setOut_attendance(int out_attendance) {
                this.out_attendance = out_attendance;
            }

            public int getDay_of_week() {
                return day_of_week;
            }

            public void setDay_of_week(int day_of_week) {
                this.day_of_week = day_of_week;
            }

            public Object getClock_out() {
                return clock_out;
            }

            public void setClock_out(Object clock_out) {
                this.clock_out = clock_out;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getRule() {
                return rule;
            }

            public void setRule(Object rule) {
                this.rule = rule;
            }

            public int getYear() {
                return year;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getMonth() {
                return month;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public int getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(int attendance_id) {
                this.attendance_id = attendance_id;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }

            public Object getClock_in() {
                return clock_in;
            }

            public void setClock_in(Object clock_in) {
                this.clock_in = clock_in;
            }

        }
    }
}
