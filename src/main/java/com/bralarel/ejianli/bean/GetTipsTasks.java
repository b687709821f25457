/*
 * Holds a list of task entries, each pairing a count String with an expected_time String.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetTipsTasks implements Serializable{
    public List<Task> tasks;
    public class Task  implements Serializable{
        public String count;
        public String expected_time;
    }
}
