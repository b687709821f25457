package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    智能监理 智能表格解析计划详情
 *  
 */

public class GetSmAnalyzeParticular implements Serializable {
    public String sm_analyze_id;/// 智能监理文件解析计划id
    public String analyze_name;/// 智能监理文件解析计划名称
    public String notes;/// 智能监理文件解析计划注解
    public String file_id;/// 计划对应的文件id
    public String insert_time;/// 智能监理文件解析计划时间
    public String user_id;/// 智能监理文件解析计划人员
    public List<Node> nodes;

    public class Node  implements Serializable{
       public String sm_id;//智能监理任务id
       /**
        * Stays -1 until a row is assigned.
        */
       public int position = -1;//行定位
       public String parent_seq;//父节点seq
       public String seq;//当前 seq
       public String outline_level;//层级 数字
       public String task_name;//任务name
       public String number;//任务编号
       public String project_group_id;//项目id
       public String start_date;//合同期开始时间
       public String end_date;//合同期结束时间
       public String actual_start;//实际开始时间
       public String actual_end;//实际结束时间
       public String percentage_work_complete;//完成百分比
       public String except_end_time;//预计结束时间
       public String notes;//智能监理任务注解
       public String file_id;//任务所在文件id
       public String update_user;//更新人
       public String update_time;//更新时间
       public String user_id;//任务所在计划 user_id
       public String sm_analyze_id;//任务所在计划 sm_analyze_id
       public String top_sm_id;//任务图id
       public String ahead_or_lag;//1 提前 2 滞后
       public String befor_day;//提前或滞后时间（天）
       public String before_task;//提前或滞后任务 任务 number
       public String analyze_particular;//对应的 解析计划 id
       /**
        * Typed as GetSmFile.File, not Node, so it links into the file tree rather than this node
        * list.
        */
       public GetSmFile.File parentFile;//三级目录数据
       public boolean isExpand;// 当前节点是否展开状态
       public List<Node> file;// 子节点

       /**
        * Collapsing cascades to every descendant, while expanding opens only this node, so its
        * children stay collapsed. Assigning isExpand directly skips the cascade. A node reachable
        * from itself recurses until StackOverflowError.
        */
       public void setExpand(boolean isExpand) {
            this.isExpand = isExpand;
            if (!isExpand && file != null && file.size() > 0) {//关闭且存在子节点时 递归关闭所有子节点
                for (Node childfile : file) {
                    childfile.setExpand(isExpand);
                }
            }
        }
    }
}
