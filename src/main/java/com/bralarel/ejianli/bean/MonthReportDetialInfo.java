/*
 * Holds one report's detail in a single report field, with its period, content, verification flag
 * and a list of attachment entries.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class MonthReportDetialInfo implements Serializable{
	
	public Report report;
	
	public class Report implements Serializable{
		
		public String report_id;
		public String project_group_id;
		public String user_id;
		public String report_projectowner_id;
		public String week;
		public String year;
		public String month;
		public String content;
		public String type;
		public String insert_time;
		public String update_time;
		public String is_verified;
		public List<Mimes> mimes;
		
		/**
		 * Inner class of an inner class: creating one needs a Report instance, which in turn needs
		 * an outer object.
		 */
		public class Mimes implements Serializable{
			
			public String report_projectowner_mime_id;
			public String type;
			public String mime;
			public String report_mime_id;
		}
	}
}
