/*
 * Wraps a list of phone book user entries, set through the constructor or the setter.
 */
package com.bralarel.ejianli.bean;

import java.util.List;

public class PhoneBookInfoMsg{
    private List<PhoneBookInfoUsers> users;

    public PhoneBookInfoMsg(){}

    public PhoneBookInfoMsg(List<PhoneBookInfoUsers> users){
        super();
        this.users=users;
    }

    public List<PhoneBookInfoUsers> getUsers(){
        return users;
    }

    public void setUsers(List<PhoneBookInfoUsers> users){
        this.users=users;
    }

    @Override
    public String toString(){
        // Prints the list through List.toString, so each entry shows through its own toString; a
        // null list prints users=null.
        return "PhoneBookInfoMsg [users=" + users + "]";
    }
}
