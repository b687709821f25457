/*
 * Holds a list of task-node search results, each a flat set of public String fields plus a nested
 * list of TaskType entries.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SearchSmNode implements Serializable {

    public List<Result> results;

    /**
     * Non-static inner class: each Result holds a hidden reference to its enclosing SearchSmNode,
     * so code creating one needs an outer instance, as in node.new Result().
     */
    public class Result implements Serializable {

        public String actual_end;
        public String actual_start;
        public String ahead_or_lag;
        public String befor_day;
        public String beforeNumber;
        public String before_task;
        public String end_date;
        public String file_id;
        public String notes;
        public String number;
        public String outline_level;
        public String parent_seq;
        public String percentage_work_complete;
        public String project_group_id;
        public String seq;
        public String sm_id;
        public String start_date;
        public String task_name;
        public String update_time;
        public String update_user;
        public String user_id;
        public String user_name;
        /**
         * Every field here, dates and numbers included, is a String, so callers parse values
         * themselves.
         */
        public List<TaskType> task_type;

        public class TaskType implements Serializable {

            public String day;
            public String depend_number;
            public String name;
            public String seq;
            public String task_type;
        }
    }
}
