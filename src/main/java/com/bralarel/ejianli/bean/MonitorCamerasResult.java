/*
 * Wraps a list of camera entries, each with id, comment, creator and an int number.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class MonitorCamerasResult implements Serializable {

    public class Cameras implements Serializable {
        public String camera_id;
        public String comment;
        public String create_user;
        /**
         * Plain int that defaults to 0 when never set.
         */
        public int number;
    }

    public List<Cameras> cameras;
}
