/*
 * Holds a list of file history entries. Each records the file and unit names, who uploaded and who
 * deleted the file, the start and end dates it covers, and the delete and insert times, all kept
 * as Strings.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/** 
 *    
 *  * @Description:    智能监理获取智能监理历史
 *     
 */

public class DeleteSmFileHistory implements Serializable {
   public List<FileHistory> fileHistory;

    public class FileHistory  implements Serializable{
        public  String file_name;//文件名称
       public   String unit_name;//单位名称
       public   String up_user_name;//上传人名称
       public   String delete_user_name;//删除人名称
       public   String start_date;//起始时间
       public   String end_date;//结束时间
       public   String delete_time;//删除时间
       public   String insert_time;//记录插入时间
    }

}
