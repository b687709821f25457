/*
 * Lists the users a camera can be shared with. User is static, so entries can be built on their
 * own.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    摄像头共享用户

 */

public class CameraShareUserResult implements Serializable {
   public List<User> users;

    public static class User  implements Serializable{
        public String name;//用户名称 
        public String user_id;//用户id 
        public String user_pic;//用户头像 
        public String title;//用户职务  
        /**
         * Starts false; a selection flag kept alongside the user data.
         */
        public boolean isSelect;//是否是被选择的状态
    }
}
