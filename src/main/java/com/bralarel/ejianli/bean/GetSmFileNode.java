/*
 * Carries one schedule node's data as public String fields, plus two lists: preceding-task records
 * and attached task summaries. Both nested classes are non-static inner classes. Each instance is
 * therefore tied to an enclosing GetSmFileNode, and Java serialization writes that outer object
 * along with it.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetSmFileNode implements Serializable{
	public String sm_id;
	public String project_group_id;
	public String file_id;
	public String outline_level;
	public String task_name;
	public String parent_seq;
	public String parent_name;
	public String before_task;
	public String create_user_name;
	public String user_id;
	public String charge_user_name;
	public String start_date;
	public String end_date;
	public String actual_end;
	public String actual_start;
	public String percentage_work_complete;
	public String notes;
	public String except_end_time;
	public String update_time;
	public String update_user;
	/**
	 * Java leaves both list fields null until something assigns them, so code that iterates them
	 * must check for null first.
	 */
	public List<BeforeTask> beforeTasks;
	public List<Task> tasks;

	/**
	 * Inner, not static: an instance can only be created through an existing GetSmFileNode object.
	 */
	public class BeforeTask implements Serializable{
		public String sm_id;
		public String project_group_id;
		public String file_id;
		public String seq;
		public String outline_level;
		public String task_name;
		public String task_type;
		public String parent_seq;
		public String before_number;
		public String before_task;
		public String user_id;
		public String number;
		public String start_date;
		public String end_date;
		public String day;
		public String befor_day;
		public String ahead_or_lag;
		public String actual_end;
		public String actual_start;
		public String percentage_work_complete;
		public String notes;
		public String update_time;
		public String update_user;
	}
	/**
	 * Short task summary holding only id, name and user name, unlike the full BeforeTask record
	 * above.
	 */
	public class Task  implements Serializable{
		public String sm_task_id;
		public String task_name;
		public String user_name;
	}
}
