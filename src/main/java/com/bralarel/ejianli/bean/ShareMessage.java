/*
 * Carries five fields for a shareable item: a group id, an item id, a title, a navigation-bar
 * title and an int type. It is a Serializable holder with plain setters and getters and no checks.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class ShareMessage implements Serializable {
    private String car_group_id;
    private String car_id;
    private String car_title;
    private String car_navBar_title;
    /**
     * Primitive, so it reads 0 until setCar_type is called, while the four String fields read
     * null.
     */
    private int car_type;

    public void setCar_group_id(String car_group_id) {
        this.car_group_id = car_group_id;
    }

    public String getCar_group_id() {
        return car_group_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_title(String car_title) {
        this.car_title = car_title;
    }

    public String getCar_title() {
        return car_title;
    }

    public void setCar_navBar_title(String car_navBar_title) {
        this.car_navBar_title = car_navBar_title;
    }

    public String getCar_navBar_title() {
        return car_navBar_title;
    }

    public void setCar_type(int car_type) {
        this.car_type = car_type;
    }

    public int getCar_type() {
        return car_type;
    }
}
