/*
 * Models smart supervision files as a tree: each File carries task and schedule fields, keeps its
 * children in file and links back to its parent in parentFile. GetSmAnalyzeParticular.Node also
 * refers to a File as its parent. Besides the data fields, isExpand, position and ischecked hold
 * view state, and setExpand walks the children so that collapsing a node collapses its whole
 * subtree.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    获取智能监理文件

 */

public class GetSmFile implements Serializable {
    public List<File> file;

    public class File  implements Serializable{
        public  String file_id;//文件id  
        public  String file_name;//文件名称
        public String sm_id;//智能监理任务id
        public String project_group_id;//项目id
        public String notes;//智能监理文件注解
        public String user_id;//文件创建人id
        public boolean isExpand;// 当前节点是否展开状态
        /**
         * Starts at -1 until a table position is assigned.
         */
        public int position = -1;//表格中的定位
        public  boolean ischecked;//是否被选中
        public String user_name;//用户名称
        public String charge_user_name;//负责人
        public String document_type;//文档类型
        public String document_name;//文档名
        public String task_number;//任务编号
        public String document_mime;//当前文档文件名
        public String design_document_id;//工程类图纸id
        public String no_completed;//未完成
        public String completed;//已完成
        public String all_task;//所有任务
        public String before_task;//上一个任务编号
        public String before_number;//上一个任务个数
        public String start_date;//开始日期
        public String end_date;//结束日期
        public String task_name;//任务名称
        public String actual_start;//实际开始日期
        public String actual_end;//实际结束日期
        public String ahead_or_lag;//1 提前 2 滞后
        public String befor_day;//提前或滞后天
        /**
         * local_before_node and each Tasktype entry share the same six fields but are separate
         * classes, so values must be copied field by field between them.
         */
        public LocalBeforeNode local_before_node;//使用本地计算的 先导任务数据
        public List<Tasktype> task_type;//后续插入的 关联关系
        public List<File> file;//包含三级目录到 5级目录的数据
        /**
         * parentFile together with file forms a cycle between parent and child, which Java
         * serialization handles by writing each object only once.
         */
        public File parentFile;//父节点
        public String top_sm_id;
        public String outline_level;
        public String parent_seq;
        public String seq;
        public String number;
        public String percentage_work_complete;
        public String except_end_time;
        public String update_user;
        public String update_time;


        public class LocalBeforeNode  implements Serializable{
            public  String name;//任务所在智能监理解析计划名称
            public  String seq;//任务svgid
            public String depend_number;//智能监理节点依赖
            public String  task_type;//关联类型
            public String day;//时间
            public String depend_sm_id;//前驱监理节点id
        }
        public class  Tasktype   implements Serializable{
            public  String name;//任务所在智能监理解析计划名称
            public  String seq;//任务svgid
            public String depend_number;//智能监理节点依赖
            public String  task_type;//关联类型
            public String day;//时间
            public String depend_sm_id;//前驱监理节点id
        }
        /**
         * Only a collapse recurses: passing false clears isExpand on every descendant, while
         * passing true changes this node alone, so its children keep their earlier state.
         */
        public void setExpand(boolean isExpand) {
            this.isExpand = isExpand;
            if (!isExpand && file != null && file.size() > 0) {//关闭且存在子节点时 递归关闭所有子节点
                for (File childfile : file) {
                    childfile.setExpand(isExpand);
                }
            }
        }


    }
}
