/*
 * Models a today's-attendance response: an errcode plus a msg with the user's attendance record,
 * the attendance setting, a time value and a department list. All state lives in private fields
 * behind getters and setters. The nested beans are static, so each can be built on its own. A
 * caller reads msg first, then its parts, and each of attendance, setting and departments stays
 * null until its setter runs.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

public class MyTodayAttendanceInfo {

    /**
     * Null until setMsg runs; check it before reaching attendance or setting.
     */
    private MsgBean msg;
    /**
     * Int that defaults to 0 when never set, so an unset code reads as 0.
     */
    private int errcode;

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
     * The field comment lists only attendance and time, but this object also carries setting and
     * departments.
     */
    public static class MsgBean {
        /**
         * attendance : {"attendance_id":2,"clock_in":"08:30:00"}
         * time : 1551067793
         */

        private AttendanceBean attendance;
        /**
         * Set independently of attendance; one can be present while the other stays null.
         */
        private SettingBean setting;
        /**
         * An int is enough for the sample 1551067793 because it is under 2147483647. The class
         * stores it without any conversion.
         */
        private int time;
        /**
         * May be null or empty, and nothing here links its entries to setting or attendance.
         */
        private List<DepartmentsBean>departments;

        public SettingBean getSetting() {
            return setting;
        }

        public void setSetting(SettingBean setting) {
            this.setting = setting;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public AttendanceBean getAttendance() {
            return attendance;
        }

        public void setAttendance(AttendanceBean attendance) {
            this.attendance = attendance;
        }
        public List<DepartmentsBean> getDepartments() {
            // Returns the stored reference itself, so changes through it alter this object's list.
            return departments;
        }
        public void setDepartments(List<DepartmentsBean> departments) {
            this.departments = departments;
        }

        /**
         * Pairs a numeric id with a display name, as in the sample above.
         */
        public static class DepartmentsBean{
            /**
             * department_id : 289
             * department_name : 科技二部
             */

            private int department_id;
            private String department_name;

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public String getDepartment_name() {
                return department_name;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }
        }

        /**
         * Today's clock record; the sample has clock_in filled and clock_out null.
         */
        public static class AttendanceBean {
            /**
             * attendance_id : 2
             * clock_in : 08:30:00
             * out_attendance : 0
             * clock_out : null
             */

            private int attendance_id;
            /**
             * Time-of-day text such as 08:30:00, kept as a String; this class does no parsing.
             */
            private String clock_in;
            /**
             * Int that defaults to 0 when never set, the same as the sample, so absence and 0
             * cannot be distinguished.
             */
            private int out_attendance;
            /**
             * A String so it can hold the null shown in the sample; an int field would read 0
             * instead.
             */
            private String clock_out;

            public String getClock_out() {
                return clock_out;
            }

            public void setClock_out(String clock_out) {
                this.clock_out = clock_out;
            }

            public int getOut_attendance() {
                return out_attendance;
            }

            public void setOut_attendance(int out_attendance) {
                this.out_attendance = out_attendance;
            }

            public String getClock_in() {
                return clock_in;
            }

            public void setClock_in(String clock_in) {
                this.clock_in = clock_in;
            }

            public int getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(int attendance_id) {
                this.attendance_id = attendance_id;
            }
        }

        /**
         * Setting record; besides the sample keys, it also declares clock_location,
         * clock_location_name and clock_location_address.
         */
        public static class SettingBean {
            /**
             * attendance_setting_id : 1
             * start_work_time : 08:30:00
             * off_work_time : 18:00:00
             * update_time : 2019-02-22 16:49:14
             * work_day : 2,3,4,5,6
             * project_group_id : 1
             * clock_range : 750
             * clock_in_alert : 0
             * clock_alert : 0
             */

            private int attendance_setting_id;
            /**
             * Start and end times are zero-padded HH:mm:ss strings like 08:30:00 and 18:00:00.
             * Only because both share that form does text comparison order them correctly:
             * 08:30:00 sorts before 18:00:00.
             */
            private String start_work_time;
            private String off_work_time;
            /**
             * A date-time String, unlike the numeric time field in MsgBean.
             */
            private String update_time;
            /**
             * Comma-separated text such as 2,3,4,5,6, which splits into five entries; the class
             * leaves splitting and parsing to callers.
             */
            private String work_day;
            /**
             * An int here, while the other beans in this package keep project_group_id as a
             * String.
             */
            private int project_group_id;
            /**
             * Stored as a single String; this class does not split or validate its contents.
             */
            private String clock_location;
            private String clock_location_name;
            private String clock_location_address;
            /**
             * Int value, 750 in the sample; the class applies no range or sign check.
             */
            private int clock_range;
            /**
             * Both alert fields are ints that default to 0 when never set, the same as the sample
             * values.
             */
            private int clock_in_alert;
            private int clock_alert;

            public String getClock_location_address() {
                return clock_location_address;
            }

            public void setClock_location_address(String clock_location_address) {
                this.clock_location_address = clock_location_address;
            }

            public String getStart_work_time() {
                return start_work_time;
            }

            public void setStart_work_time(String start_work_time) {
                this.start_work_time = start_work_time;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            public String getOff_work_time() {
                return off_work_time;
            }

            public void setOff_work_time(String off_work_time) {
                this.off_work_time = off_work_time;
            }

            public int getClock_alert() {
                return clock_alert;
            }

            public void setClock_alert(int clock_alert) {
                this.clock_alert = clock_alert;
            }

            public int getAttendance_setting_id() {
                return attendance_setting_id;
            }

            public void setAttendance_setting_id(int attendance_setting_id) {
                this.attendance_setting_id = attendance_setting_id;
            }

            public String getClock_location_name() {
                return clock_location_name;
            }

            public void setClock_location_name(String clock_location_name) {
                this.clock_location_name = clock_location_name;
            }

            public String getWork_day() {
                return work_day;
            }

            public void setWork_day(String work_day) {
                this.work_day = work_day;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public String getClock_location() {
                return clock_location;
            }

            public void setClock_location(String clock_location) {
                this.clock_location = clock_location;
            }

            public int getClock_range() {
                return clock_range;
            }

            public void setClock_range(int clock_range) {
                this.clock_range = clock_range;
            }

            public int getClock_in_alert() {
                return clock_in_alert;
            }

            public void setClock_in_alert(int clock_in_alert) {
                this.clock_in_alert = clock_in_alert;
            }


        }
    }
}
