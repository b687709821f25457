/*
 * Pairs an int Type with an untyped Object so one collection can hold mixed items; callers must
 * cast object according to Type.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class SelectEntity implements Serializable {

    private int Type;
    private Object object;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
