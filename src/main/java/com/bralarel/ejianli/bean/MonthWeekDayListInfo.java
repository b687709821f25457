/*
 * Lists report entries, each with ids, period fields, content, type, timestamps and attached file
 * records, and a UI selection flag. Month and week reports share this one shape, so fields that do
 * not apply to a given type stay null.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 月报周报的条目实体类，共用同一个实体类
 */

public class MonthWeekDayListInfo implements Serializable {

    public List<ReportList> reports;

    public class ReportList implements Serializable {
        public String report_id;  //报告id
        public String project_group_id; //项目id
        public String user_id; //用户id
        public String report_projectowner_id;
        public String year;
        public String month;
        public String week; //周
        public String day;
        public String content; //基本信息
        public String type; //  类型 例如： “月报”or“周报”
        public String insert_time; //插入时间
        public String update_time; //更新
        public String is_verified; //是否审核过
        /**
         * Null until assigned; each element is a non-static File record tied to its ReportList.
         */
        public List<File> mines;  //文件名
        /**
         * Defaults to false for every entry and, as a non-transient field, is included when the
         * object is serialized.
         */
        public boolean isChecked;   // 自己新加的参数，判断item是否处于checked状态

        public class File implements Serializable {
            public String report_projectowner_mime_id;
            public String type;
            public String mime;
            public String report_mime_id;
        }

    }
}
