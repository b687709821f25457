/*
 * Describes one marked file and its marks. Each Mark stores a type, position, size, colour and
 * page, using floats for the geometry and an int for the colour.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  * @Description: 获取标记
 */

public class GetMarks implements Serializable{
    public Mime mime;

    public class Mime  implements Serializable{
        public String mime_name;//标记文件名称
        public String mime;//标记文件文件名称
        public String mime_id;//标记文件id
        public String mime_type;//标记文件类型
        public String type;
        public List<Mark> marks;

        public class Mark implements Serializable{
            public String mark_type;//标记类型 0标记点 1标记线
            public float loc_x;//横坐标
            public float loc_y;//纵坐标
            public float wide;//宽
            public float length;//高
            public int color;//颜色
            public String mime_mark_id;//标记文件的id
            public String comment;//备注
            public String user_id;//用户id
            public String mime;
            public String mime_name;
            public String mime_type;
            public String inser_time;//标记插入时间
            /**
             * An int field defaults to 0, so a page that was never set cannot be told apart from a
             * page value of 0.
             */
            public int page;//图片文件所在第几页
        }
    }
}
