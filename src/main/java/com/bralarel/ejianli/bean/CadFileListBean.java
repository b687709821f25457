package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    图纸文件列表 
 *         
 */

public class CadFileListBean implements Serializable{
	/****
	 * 列表bean
	 */
   public int totalRecorder ;//一共有多少条数据
   public int curPage ;//当前页码
   public int totalPage ;//总共多少页

    public List<CadFileBean> flies;

    public static class CadFileBean implements Serializable{
        public String name;//名称
        public String mime;//文件名
        public String mime_type;//文件类型
        public String user_id;//上传人用户id
        public String user_name;//上传人部门名称
        public String upload_time;//上传时间 yyyy-MM-dd hh：ss
        public String design_document_id;// 设计图纸文件id
        /**
         * Compare only against "0": 0 means unsigned and any other value means signed, so "1" is
         * not the only signed value.
         */
        public String is_with;//是否签字 0 没签字  !0  有签字
    }
}
