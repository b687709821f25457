/*
 * Holds one chat group's details and its member list. Every group field is a String, including
 * max_users_count and users_count, so both must be parsed before they can be compared.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/** 
 *     
 *  * @Description:  获取指定交流群信息

 */

public class GetGroup implements Serializable{
    public Group group;

    public class Group  implements Serializable{
        public String group_id;//交流群id
        public String em_group_id;//环信群id
        public String group_name;//群名称
        public String title;//群主题
        public String comment;//群描述
        public String is_show;//是否陌生人可见群
        public String user_id;//创建人id
        public String max_users_count;//群成员最大数量
        public String users_count;//当前群成员数量
        public String create_time;//创建时间
        public List<User> users;

        public class User  implements Serializable{
            public String user_id;//成员id
            public String user_pic;//成员头像
            public String name;//成员名称
            /**
             * Defaults to false; a selection flag on each member, separate from the member's data.
             */
            public boolean ischecked;
        }
    }

}
