/*
 * Holds one file's descriptive record as public String fields, including owner, unit, period
 * (week, month, quarter, year) and planned and actual dates.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class GetSmFileDescription implements Serializable{
	public String file_id;
	public String project_group_id;
	public String user_id;
	public String file_name;
	public String is_standard;
	public String is_private;
	public String type;
	public String week;
	public String month;
	public String quarter;
	public String year;
	public String notes;
	public String unit_id;
	public String user_name;
	/**
	 * Every field is a String, so callers must parse flags such as is_standard or is_private and
	 * any dates themselves.
	 */
	public String actual_start;
	public String actual_end;
	public String insert_time;
	public String unit_name;
	public String start_date;
	public String end_date;
}
