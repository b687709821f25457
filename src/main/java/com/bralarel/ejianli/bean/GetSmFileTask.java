/*
 * Wraps a list of pending-task records for an analysis item, each made of String fields for names,
 * assignee, executor, expected times and status.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 进度分析项详情--待办任务
 *
 */
public class GetSmFileTask implements Serializable{

    public List<Task> tasks;

    /**
     * Non-static inner class, so each Task keeps a reference to its GetSmFileTask and is
     * serialized together with it.
     */
    public class Task implements Serializable {
        public String sm_task_id;
        public String task_name;
        public String node_name;
        public String assign_user_name;
        public String is_private;
        public String excute_user_name;
        public String expect_start_time;
        public String expect_end_time;
        public String status;
        public String file_name;
        public String sm_task_user_id;
    }
}
