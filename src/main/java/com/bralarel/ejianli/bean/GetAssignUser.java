/*
 * Groups selectable recipients by unit: each AssignUser holds a unit id and name plus that unit's
 * users.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**   
 *  * @Description:    指定接收人

 */

public class GetAssignUser implements Serializable{
    public List<AssignUser> assignUsers;

    public class AssignUser  implements Serializable{
        public String unit_id;//单位id
        public String name;//单位名称
        public List<User> users;

        public class User  implements Serializable{
            public String user_name;//用户名称
            public String user_id;//用户id
            public String user_pic;//用户头像
            public String user_type;//用户类型 1监理 2施工方
            /**
             * Defaults to false and is separate from user_type; it marks whether this user is
             * picked.
             */
            public boolean is_checked;//是否被选择
        }
    }
}
