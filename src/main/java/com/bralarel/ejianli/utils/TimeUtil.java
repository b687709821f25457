/*
 * Timestamp helpers in which the caller passes the pattern. parseTime chooses date-only or
 * date-and-time output by comparing style with BAR_YMD, createTime parses a date string with the
 * given pattern into a seconds string, and getCurTime formats the present moment. Timestamps are
 * seconds as decimal strings, multiplied by 1000 before formatting in the default time zone, and
 * no method keeps state between calls.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


	/**
	 * 时间格式
	 */
	public static String ZI_YMD_HMS = "yyyy-MM-dd HH:mm:ss";
	public static String BAR_YMD = "yyyy-MM-dd";// 年、月、日都带分割符号"-"
	public static String BAR_YMD_HMS = "yyyy-MM-dd HH:mm:ss";// 年、月、日、小时、分钟都带分割符号
	public static String BAR_YMD_HM = "yyyy-MM-dd HH:mm";// 年、月、日、小时、分钟都带分割符号

	/**
	 * 时间戳 返回时间
	 *
	 * @return 2015/01/23
	 */
	public static String parseTime(Context context,String time,String style) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts = formatted.split("-");
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String text="";
		// Only an exact BAR_YMD match gives the date alone; any other style, null included,
		// appends two spaces and HH:mm, e.g. "2015/01/23  10:30".
		if(BAR_YMD.equals(style)){
			if(engcountry){
				text =parts[1]+"/"+parts[2]+"/"+parts[0];
			}else{
				text =parts[0]+"/"+parts[1]+"/"+parts[2];
			}
		}else{ // 日期加时间
			if(engcountry){
				text =parts[1]+"/"+parts[2]+"/"+parts[0]+"  "+parts[3]+":"+parts[4];
			}else{
				text =parts[0]+"/"+parts[1]+"/"+parts[2]+"  "+parts[3]+":"+parts[4];
			}
		}
		return text;
	}



	public static String createTime(String s,String style){
		// style must describe s exactly, e.g. BAR_YMD_HMS with "2015-01-23 10:30:00".
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		String newTime=null;
		UtilLog.e("TAG","Util");
		try {
			Date d = formatter.parse(s);
			long l = d.getTime();
			String str = String.valueOf(l);
			// The milliseconds divided by 1000 are the seconds, e.g. 1421980200000 gives
			// "1421980200".
			newTime = String.valueOf(l / 1000);
			UtilLog.e("TAG","Util-- l="+l+"  str="+str+"  newTime="+newTime);
		} catch (ParseException e) {
			UtilLog.e("TAG","e="+e.getMessage());
			e.printStackTrace();
		}
		return  newTime;
	}

	/**
	 * 返回当前时间
	 */
	public static String getCurTime(String style) {
		// With BAR_YMD this gives e.g. "2015-01-23".
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 返回当前时间
	 */
	public static String getCurTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 只显示年月日
	 */
	public static String parseTimeYmd(Context context,String time) {
		// Unlike TimeTools.parseTimeYmd, nothing is caught here, so a non-numeric time throws
		// NumberFormatException.
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts =formatted.split("-");

		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String text="";
		if(engcountry){
			text =parts[1]+"/"+parts[2]+"/"+parts[0];
		}else{
			text =parts[0]+"/"+parts[1]+"/"+parts[2];
		}
		return text;
	}
}
