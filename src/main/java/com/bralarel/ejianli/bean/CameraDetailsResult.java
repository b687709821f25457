/*
 * Holds one camera's connection settings and the list of users who supervise it, as public fields
 * with no behaviour. Both inner classes are non-static, so each needs an enclosing result
 * instance.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    摄像头详情

 */

public class CameraDetailsResult implements Serializable {
   public CameraDetails camera;
   public List<User> users;

    public class CameraDetails  implements Serializable{
        public String camera_serial;//摄像头序列号
        public String projectId;//摄像头项目id
        /**
         * channel_id and number are ints, but port_number is a String and must be parsed before
         * numeric use.
         */
        public int channel_id;//通道号
        public String password;//密码
        public String username;//用户名
        public String link_address;//连接地址
        public int number;//数量
        public String comment;//备注
        public String network_protocol;//网络协议 默认为：HTTP
        public String port_number;//端口号
    }
    public class User  implements Serializable{
        public String name;//摄像头监管人部门名称
        public String user_id;//摄像头监管人用户id
        public String user_pic;//摄像头监管人头像
    }
}
