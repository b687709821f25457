package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description:    获取标记文件
 *  
 */

public class GetMarkMimes implements Serializable {
    public List<Mime> mimes;

    public class Mime implements Serializable{
        public String mime_mark_mime_id;//标记后的文件id
        public String mime_mark_id;//标记文件id
        public String mime;//文件名
        public String name;//文件名称
        public String type;//文件类型
        public String inser_time;//上传时间
        /**
         * length is the height and wide is the width, both as Strings, so parse them before sizing
         * anything.
         */
        public String length;//该文件的高度
        public String wide;//该文件的宽度
        public String remark;//该文件的备注
        public String user_id;//用户的id
    }
}
