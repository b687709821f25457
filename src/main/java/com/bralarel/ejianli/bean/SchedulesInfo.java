/*
 * Holds one page of schedule summaries in the same msg plus errcode envelope used by ScheduleInfo.
 * MsgEntity carries the paging numbers totalRecorder, curPage and totalPage beside the list of
 * SchedulesEntity rows for that page. All members are plain setters and getters with no checks, so
 * nothing ties totalPage to the list size or keeps curPage within totalPage.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

public class SchedulesInfo {
    private MsgEntity msg;
    /**
     * Primitive, so it reads 0 if setErrcode is never called.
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
     * Paging wrapper; the three counters and the list are set independently, so they can disagree.
     */
    public static class MsgEntity {
        /**
         * Total across all pages, not the size of schedules; a last page can hold fewer rows than
         * this suggests.
         */
        private int totalRecorder;
        private int curPage;
        private int totalPage;
        /**
         * Null until set and returned without copying, so edits through getSchedules change this
         * object's list.
         */
        private List<SchedulesEntity> schedules;

        public void setTotalRecorder(int totalRecorder) {
            this.totalRecorder = totalRecorder;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setSchedules(List<SchedulesEntity> schedules) {
            this.schedules = schedules;
        }

        public int getTotalRecorder() {
            return totalRecorder;
        }

        public int getCurPage() {
            return curPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<SchedulesEntity> getSchedules() {
            return schedules;
        }

        /**
         * Summary row; real_finish_time, delay and expected_end_time are Strings here, while
         * ScheduleInfo keeps them as ints, so moving a value across needs parsing, e.g.
         * Integer.parseInt("3") gives 3 and a non-numeric string throws NumberFormatException.
         */
        public static class SchedulesEntity {
            private int schedule_id;
            private String real_finish_time;
            private int is_finish;
            /**
             * Name and unit_name are the only free-text fields besides week; all three read null
             * until set.
             */
            private String name;
            private int month;
            private int month_or_week;
            private int year;
            private String delay;
            private String expected_end_time;
            private String unit_name;
            private String week;

            public void setSchedule_id(int schedule_id) {
                this.schedule_id = schedule_id;
            }

            public void setReal_finish_time(String real_finish_time) {
                this.real_finish_time = real_finish_time;
            }

            public void setIs_finish(int is_finish) {
                this.is_finish = is_finish;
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

            public void setDelay(String delay) {
                this.delay = delay;
            }

            public void setExpected_end_time(String expected_end_time) {
                this.expected_end_time = expected_end_time;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public void setWeek(String week) {
                this.week = week;
            }

            public int getSchedule_id() {
                return schedule_id;
            }

            public String getReal_finish_time() {
                return real_finish_time;
            }

            public int getIs_finish() {
                return is_finish;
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

            public String getDelay() {
                return delay;
            }

            public String getExpected_end_time() {
                return expected_end_time;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public String getWeek() {
                return week;
            }
        }
    }
}
