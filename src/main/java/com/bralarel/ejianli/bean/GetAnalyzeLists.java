package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    文件解析列表获取
 *  
 */

public class GetAnalyzeLists implements Serializable {
    public List<AnalyzeList> analyzeLists;

    public class AnalyzeList  implements Serializable{
        public int my_task;// 我的任务 0 否 !0 是
        public String sm_analyze_id;// 文件解析计划id
        public String file_id;// 文件id
        /**
         * type uses 0/1 for project/unit, while user_type uses 1/2 for the same pair, so the codes
         * are not interchangeable.
         */
        public String type;// 项目 或者 单位 类型：0项目 1单位
        public String analyze_name;// 文件解析计划名称
        public String insert_time;// 文件解析计划创建时间
        public String user_type;// 用户 ：身份 1：项目 2：单位
        public String notes;// 文件解析计划注解
        public String user_id;// 用户 或 单位 或id
        public String user_name;// 用户 或 单位 或name
    }
}
