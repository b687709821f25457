/*
 * Extends the EaseUI user type with a picture string. The username goes to the parent constructor,
 * and pic stays null until setPic is called.
 */
package com.bralarel.ejianli.bean;

import com.easemob.easeui.domain.EaseUser;

public class OtherEMUser extends EaseUser{
    private String pic;

    public OtherEMUser(String username){
        super(username);
    }

    public String getPic(){
        return pic;
    }

    public void setPic(String pic){
        this.pic=pic;
    }
}
