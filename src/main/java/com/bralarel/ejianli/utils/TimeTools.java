/*
 * Converts between Unix timestamps in seconds, held as decimal strings, and display strings, and
 * formats the current time. Most display methods multiply the seconds by 1000 and format the Date
 * with "yyyy-MM-dd-HH-mm" in the device's default time zone. They then split the result on "-" and
 * reassemble the pieces, putting the month first when Util.isCurrentEnvironmentEnglish(context)
 * returns true and the year first otherwise. createTime and date2TimeStamp go the other way,
 * parsing a date string and dividing its milliseconds by 1000. Each formatter is built fresh per
 * call, except the static one used by createTime.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTools {
	
	/**
	 * 时间格式
	 */
	public static String ZI_YMD = "yyyy-MM-dd";
	public static String BAR_YMD = "yyyy-MM-dd";// 年、月、日都带分割符号"-"
	public static String BAR_YMD_HM = "yyyy-MM-dd HH:mm";// 年、月、日、小时、分钟都带分割符号
	
	/**
	 * Read only by createTime, so its input must carry seconds, e.g. "2015-01-23 10:30:00"; a
	 * string without seconds fails to parse.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 时间戳 返回时间
	 * 
	 * @return 2015/01/23
	 */
	public static String parseTime(Context context,String time) {
		// Dashes between all five fields let split("-") return year, month, day, hour and minute
		// as parts[0] to parts[4], e.g. "2015-01-23-10-30". Formatting uses the device's default time
		// zone.
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
        // The timestamp is in seconds and Date wants milliseconds, e.g. "1421980200" becomes
        // 1421980200000; a non-numeric string throws NumberFormatException from here.
        String formatted = format.format(new Date(Long.parseLong(time)*1000));
        String[] parts = formatted.split("-");
        boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
        String text="";
        // English gives month/day/year such as "01/23/2015"; otherwise year/month/day such as
        // "2015/01/23".
        if(engcountry){
        	text =parts[1]+"/"+parts[2]+"/"+parts[0];
        }else{
        	text =parts[0]+"/"+parts[1]+"/"+parts[2];
        }
		return text;
	}
	/**
	 * 时间戳 返回时间
	 * 
	 * @return 2015/01/23  10:30
	 */
	public static String parseTimeYMDHM(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts = formatted.split("-");
		
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String text="";
		if(engcountry){
			// Two spaces separate the date from the 24-hour time, e.g. "01/23/2015  10:30".
			text =parts[1]+"/"+parts[2]+"/"+parts[0]+"  "+parts[3]+":"+parts[4];
		}else{
			text =parts[0]+"/"+parts[1]+"/"+parts[2]+"  "+parts[3]+":"+parts[4];
		}
		return text;
	}
	/**
	 * 时间戳 返回年月
	 *
	 * @return 2015/01
	 */
	public static String parseTimeYm(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts = formatted.split("-");
		
			boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
			String text="";
			if(engcountry){
				// Only year and month are kept, e.g. "01/2015" for English and "2015/01"
				// otherwise.
				text =parts[1]+"/"+parts[0];
			}else{
				text =parts[0]+"/"+parts[1];
			}


		return text;
	}
	/**
	 * 只显示年月日
	 */
	public static String parseTimeYmd(Context context,String time) {
		String text="";
		// Any exception, such as a non-numeric time, is caught and "" is returned; the other parse
		// methods here let it propagate.
		try {
			DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

			String formatted = format.format(new Date(Long.parseLong(time)*1000));
			String[] parts =formatted.split("-");

			boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
			if(engcountry){
				text =parts[1]+"/"+parts[2]+"/"+parts[0];
			}else{
				text =parts[0]+"/"+parts[1]+"/"+parts[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * Returns the seconds as a string, or null when s does not match "yyyy-MM-dd HH:mm:ss".
	 */
	public static String createTime(String s){
		String newTime=null;
		try {
			Date d = formatter.parse(s);
			long millis = d.getTime();
			// Dividing the millisecond value by 1000 gives seconds, e.g. 1421980200000 becomes
			// "1421980200".
			newTime = String.valueOf(millis / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  newTime;
	}

	/**
	 * 返回当前时间
	 */
	public static String getCurTime() {
		// This local formatter shadows the static field, so the shared one is not touched here.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	/**
	 * 返回当前时间
	 */
	public static String getNewCurTime() {
		// Gives the same "yyyy-MM-dd HH:mm:ss" output as getCurTime.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	/**
	 * 只显示时间
	 */
	public static String parseTimeS(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts =formatted.split("-");
		
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String text="";
		if(engcountry){
			// Both branches give 24-hour "HH:mm", e.g. "10:30".
			text =parts[3]+":"+parts[4];
		}else{
			text =parts[3]+":"+parts[4];
		}
		return text;
	}

	/**
	 * Parses date_str with the caller's pattern and returns seconds; a bad pattern or non-matching
	 * input is caught and yields 0.
	 */
	public static  Long date2TimeStamp(String date_str,String format){
		Long timestrap=0l;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			timestrap =sdf.parse(date_str).getTime()/1000;
		}catch (Exception e){
			e.printStackTrace();
		}

		return timestrap;
	}
	/**
	 * 只显示年月日
	 */
	public static String parseNodeYmd(Context context,String time) {
		String text="";
		try {
			// Output is dash-separated and ignores the locale, e.g. "2015-01-23"; failures yield
			// "".
			DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd" );

			text = format.format(new Date(Long.parseLong(time)*1000));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}
	/**
	 * 时间戳 返回时间
	 *
	 * @return 2015/01/23
	 */
	public static String parseTime(Context context,String time,String f) {
		// Produces the same output as the two-argument parseTime.
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String formatted = format.format(new Date(Long.parseLong(time)*1000));
		String[] parts = formatted.split("-");
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);

		String text="";
		if(engcountry){
			text =parts[1]+"/"+parts[2]+"/"+parts[0];
		}else{
			text =parts[0]+"/"+parts[1]+"/"+parts[2];
		}
		return text;
	}
	/**
	 * 时间戳 返回年、月、日、小时、分钟数组
	 */
	public static String[] getTimeArr(String str) {
		// Returns five zero-padded strings, year, month, day, hour, minute, e.g.
		// ["2015","01","23","10","30"].
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String formatted = format.format(new Date(Long.parseLong(str)*1000));
		return formatted.split("-");
	}
}
