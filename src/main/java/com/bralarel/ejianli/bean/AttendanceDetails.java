/*
 * Models the response that lists the clock events of one attendance record: an error code and a
 * msg whose details list holds each event, with its location fields and attached images. Every
 * class in the tree implements Serializable, so a whole response can be serialized as one object
 * graph. Field names follow the keys of the sample JSON in the class comment, and every member is
 * private behind a plain getter and setter.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:
 *  <p>class类描述：勤务管理 -- 考勤信息 -- 考勤明细实体</p>  <p>其他（如不需要可不写此项）</p>
 */

public class AttendanceDetails implements Serializable{

    /**
     * errcode : 0
     * msg : {"details":[{"attendance_detail_id":44,"type":"IN","clock_time":"2017-08-02  10:21:16","comment":1,"attendance_id":162,"imgs":[{"insert_time":"2017-08-02 10:21:16","attendance_detail_img_id":45,"mime":"fj2017080210212537983.jpg","attendance_detail_id":44},{"insert_time":"2017-08-02 10:24:16","attendance_detail_img_id":46,"mime":"fj2017080210244232327.jpg","attendance_detail_id":44}]}]}
     */

    private String errcode;
    /**
     * errcode is a String here, whereas AttendanceDayRecord keeps it as an int, so code that
     * compares codes across the two must convert one of them.
     */
    private MsgBean msg;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Static nested and Serializable, so it can be created and serialized without the outer class.
     */
    public static class MsgBean implements Serializable{
        private List<DetailsBean> details;

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        /**
         * One clock event. The sample shows numeric ids and a numeric comment, yet every field is
         * a String, so numbers arrive as text and must be parsed before any arithmetic.
         */
        public static class DetailsBean implements Serializable{
            /**
             * attendance_detail_id : 44
             * type : IN
             * clock_time : 2017-08-02  10:21:16
             * comment : 1
             * attendance_id : 162
             * imgs : [{"insert_time":"2017-08-02 10:21:16","attendance_detail_img_id":45,"mime":"fj2017080210212537983.jpg","attendance_detail_id":44},{"insert_time":"2017-08-02 10:24:16","attendance_detail_img_id":46,"mime":"fj2017080210244232327.jpg","attendance_detail_id":44}]
             */

            private String attendance_detail_id;
            /**
             * type holds the event kind as text, such as IN in the sample; no constant or check
             * limits its values.
             */
            private String type;
            private String clock_time;
            /**
             * status and the three clock_location fields are not in the sample, so they stay null
             * when the response omits them.
             */
            private String status;
            private String clock_location_name;
            private String clock_location_address;
            private String clock_location;
            private String comment;
            /**
             * Links this event back to the record with the matching attendance_id in
             * AttendanceDayRecord; both samples use 162.
             */
            private String attendance_id;
            /**
             * Null when the response has no imgs key, so readers should check before iterating.
             */
            private List<ImgsBean> imgs;

            public String getClock_time() {
                return clock_time;
            }

            public void setClock_time(String clock_time) {
                this.clock_time = clock_time;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getClock_location_name() {
                return clock_location_name;
            }

            public void setClock_location_name(String clock_location_name) {
                this.clock_location_name = clock_location_name;
            }

            public String getClock_location_address() {
                return clock_location_address;
            }

            public void setClock_location_address(String clock_location_address) {
                this.clock_location_address = clock_location_address;
            }

            public String getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(String attendance_id) {
                this.attendance_id = attendance_id;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getClock_location() {
                return clock_location;
            }

            public void setClock_location(String clock_location) {
                this.clock_location = clock_location;
            }

            public String getAttendance_detail_id() {
                return attendance_detail_id;
            }

            public void setAttendance_detail_id(String attendance_detail_id) {
                this.attendance_detail_id = attendance_detail_id;
            }

            public List<ImgsBean> getImgs() {
                return imgs;
            }

            public void setImgs(List<ImgsBean> imgs) {
                this.imgs = imgs;
            }

            /**
             * One image attached to a clock event. mime holds the stored file name, not the
             * picture data.
             */
            public static class ImgsBean implements Serializable{
                /**
                 * insert_time : 2017-08-02 10:21:16
                 * attendance_detail_img_id : 45
                 * mime : fj2017080210212537983.jpg
                 * attendance_detail_id : 44
                 */

                private String insert_time;
                private String attendance_detail_img_id;
                private String mime;
                /**
                 * Repeats the parent DetailsBean's attendance_detail_id, which is 44 for both
                 * images in the sample. This lets an image be matched to its event outside the
                 * nested list.
                 */
                private String attendance_detail_id;

                public String getInsert_time() {
                    return insert_time;
                }

                public void setInsert_time(String insert_time) {
                    this.insert_time = insert_time;
                }

                public String getAttendance_detail_img_id() {
                    return attendance_detail_img_id;
                }

                public void setAttendance_detail_img_id(String attendance_detail_img_id) {
                    this.attendance_detail_img_id = attendance_detail_img_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public String getAttendance_detail_id() {
                    return attendance_detail_id;
                }

                public void setAttendance_detail_id(String attendance_detail_id) {
                    this.attendance_detail_id = attendance_detail_id;
                }
            }
        }
    }
}
