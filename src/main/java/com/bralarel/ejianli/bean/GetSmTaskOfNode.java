package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Flags such as excute_type, is_end and result hold "0" or "1" as Strings, so test them with
 * equals.
 */
public class GetSmTaskOfNode implements Serializable{


    public String file_name;//"分析项名称",
    public String node_name;//"节点名称",
    public String analyze_name;//"对比分析名称",
    public String task_name;//"任务名称",
    public String excute_type;//"是否指定责任人；0：未指定；1：已指定",
    public String leader;//"负责人名称",
    public String users;//"责任人id，多个责任人逗号分隔",
    public String assign_user_name;//"派单人",
    public String excute_user_name;//"执行人",
    public String expect_end_time;//"要求完成日期",
    public String is_end;//"是否关闭 0：未关闭 1：已关闭",
    public String result;//"验收结果 0：通过 1：不通过",
    public String mime_mark_id;//移动端的参数
    public String notes;//"图片标注信息",
    public String sm_task_user_id;//PC端的参数

    /**
     * Both attachment lists keep their capitalised names, and either one is null when never set.
     */
    public List<MobileMime> MobileMimes;//移动端的附件信息
    public List<PCMime> PCMimes;//PC端的附件信息

    public class MobileMime implements Serializable{
        public String sm_mime_id;//"附件id",
        public String sm_task_id;//"任务编号",
        public String sm_task_user_id;//"任务对应执行人Id，附件跟任务对应则任务用户Id为0",
        public String mime;//"附件路径",
        public String type;//"附件类型",
        public String species;//"任务责任人id，附件跟任务对应时值为0",
        public String user_id;//"上传用户id",
        public String upload_user_name;//"上传用户名称",
        public String mime_name;//"附件名称",
        public String update_time;//"附件更新时间"
    }

    /**
     * It has the same fields as MobileMime but is a separate type, so neither list can hold the
     * other's entries.
     */
    public class PCMime implements Serializable{
        public String sm_mime_id;//"附件id",
        public String sm_task_id;//"任务编号",
        public String sm_task_user_id;//"任务对应执行人Id，附件跟任务对应则任务用户Id为0",
        public String mime;//"附件路径",
        public String type;//"附件类型",
        public String species;//"任务责任人id，附件跟任务对应时值为0",
        public String user_id;//"上传用户id",
        public String upload_user_name;//"上传用户名称",
        public String mime_name;//"附件名称",
        public String update_time;//"附件更新时间"
    }
}
