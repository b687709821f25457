/*
 * Wraps a list of pending-task records returned for a project analysis search, with every field
 * kept as a String.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 项目分析--待办任务
 */
public class GetSmFileTaskSearch implements Serializable{

    public List<Task> tasks;

    /**
     * Compared with GetSmFileTask.Task, this record adds analyze_name, drops is_private and
     * sm_task_user_id, and names its user fields assgin_user and excute_user.
     */
    public class Task implements Serializable {
        public String sm_task_id;
        public String task_name;
        public String node_name;     //节点名称
        public String analyze_name;  //任务名称
        public String assgin_user;
        public String excute_user;
        public String expect_start_time;
        public String expect_end_time;
        public String status;
        public String file_name;
    }
}
