package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:   我的智能监理模块解析计划 获取解析计划任务
 *  
 */

public class GetSmAnalyzeTasks implements Serializable {
    public List<Task> tasks;

    public class Task  implements Serializable{
        public String name;//任务名称
        /**
         * name and task_name are separate fields and may differ.
         */
        public String task_name;//  智能监理任务名称
        public String analyze_name;//任务所在智能监理解析计划名称
        public String file_name;//解析所在文件名称
        public String assign_user_name;//负责人名字
        public String analyze_user_name;//任务所在计划负责人
        public String expect_end_time;//预计完成时间
        /**
         * The codes read inverted: "0" means yes and any other value means no.
         */
        public String status;//任务状态 0 是 !0否
        public String sm_task_id;//智能监理任务id
    }

}
