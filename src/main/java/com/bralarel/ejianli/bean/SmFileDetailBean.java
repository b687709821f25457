/*
 * Holds one file's detail record as public String fields with no methods. Dates, ids, flags such
 * as is_private and is_standard, and period numbers like year and month are all kept as text, so
 * callers convert them.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class SmFileDetailBean implements Serializable {

    public String insert_time;
    public String start_date;
    public String user_name;
    public String user_id;
    public String is_private;
    public String unit_name;
    public String unit_id;
    public String is_standard;
    public String file_name;
    public String end_date;
    public String notes;
    public String file_id;
    public String project_group_id;
    public String year;
    public String quarter;
    public String month;
    public String week;
    public String type;
    public String actual_start;
    public String actual_end;
}
