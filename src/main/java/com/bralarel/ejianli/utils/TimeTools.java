package com.bralarel.ejianli.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats Unix timestamps given in seconds as text. English environments get month/day/year order;
 * others get year/month/day.
 */
public class TimeTools {
	
	/**
	 * 时间格式
	 */
	public static String ZI_YMD = "yyyy-MM-dd";
	public static String BAR_YMD = "yyyy-MM-dd";// 年、月、日都带分割符号"-"
	public static String BAR_YMD_HM = "yyyy-MM-dd HH:mm";// 年、月、日、小时、分钟都带分割符号
	
	static SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 时间戳 返回时间
	 * 
	 * @return 2015/01/23
	 */
	public static String parseTime(Context context,String time) {
		// Dashes between all five fields let split("-") return year, month, day, hour and minute
		// as p[0] to p[4], e.g. "2015-01-23-10-30". Formatting uses the device's default time
		// zone.
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
        // The input is in seconds, and multiplying by 1000 gives the milliseconds Date expects. A
        // null or non-numeric string throws NumberFormatException.
        String p3 = format.format(new Date(Long.parseLong(time)*1000));
        String[] p = p3.split("-");
        boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
        String tt="";
        if(engcountry){
        	tt =p[1]+"/"+p[2]+"/"+p[0];
        }else{
        	tt =p[0]+"/"+p[1]+"/"+p[2];
        }
		return tt;
	}
	/**
	 * 时间戳 返回时间
	 * 
	 * @return 2015/01/23  10:30
	 */
	public static String parseTimeYMDHM(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String p3 = format.format(new Date(Long.parseLong(time)*1000));
		String[] p = p3.split("-");
		
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String tt="";
		if(engcountry){
			tt =p[1]+"/"+p[2]+"/"+p[0]+"  "+p[3]+":"+p[4];
		}else{
			tt =p[0]+"/"+p[1]+"/"+p[2]+"  "+p[3]+":"+p[4];
		}
		return tt;
	}
	/**
	 * 时间戳 返回年月
	 *
	 * @return 2015/01
	 */
	public static String parseTimeYm(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String p3 = format.format(new Date(Long.parseLong(time)*1000));
		String[] p = p3.split("-");
		
			boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
			String tt="";
			if(engcountry){
				tt =p[1]+"/"+p[0];
			}else{
				tt =p[0]+"/"+p[1];
			}


		return tt;
	}
	/**
	 * 只显示年月日
	 */
	public static String parseTimeYmd(Context context,String time) {
		String tt="";
		// Unlike parseTime, a bad timestamp is caught here and an empty string is returned.
		try {
			DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

			String p3 = format.format(new Date(Long.parseLong(time)*1000));
			String[] p =p3.split("-");

			boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
			if(engcountry){
				tt =p[1]+"/"+p[2]+"/"+p[0];
			}else{
				tt =p[0]+"/"+p[1]+"/"+p[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tt;
	}

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" text into a timestamp in seconds, or returns null when the text
	 * does not parse.
	 */
	public static String createTime(String s){
		String newTime=null;
		try {
			Date d = formatter.parse(s);
			long l = d.getTime();
			String str = String.valueOf(l / 1000);
			// Dividing the millisecond value by 1000 gives seconds, e.g. 1421980200000 becomes
			// "1421980200".
			newTime = str;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  newTime;
	}

	/**
	 * 返回当前时间
	 */
	public static String getCurTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return time;
	}
	/**
	 * 返回当前时间
	 */
	public static String getNewCurTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		return time;
	}
	/**
	 * 只显示时间
	 */
	public static String parseTimeS(Context context,String time) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );
		
		String p3 = format.format(new Date(Long.parseLong(time)*1000));
		String[] p =p3.split("-");
		
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);
		String tt="";
		if(engcountry){
			// Hour and minute read the same in both languages, so both branches build the same
			// text.
			tt =p[3]+":"+p[4];
		}else{
			tt =p[3]+":"+p[4];
		}
		return tt;
	}

	/**
	 * Returns seconds since the epoch, or 0 when the text does not match the pattern.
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
		String tt="";
		try {
			// Keeps the dashes and ignores the language setting, e.g. "2015-01-23".
			DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd" );

			tt = format.format(new Date(Long.parseLong(time)*1000));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tt;
	}
	/**
	 * 时间戳 返回时间
	 *
	 * @return 2015/01/23
	 */
	public static String parseTime(Context context,String time,String f) {
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String p3 = format.format(new Date(Long.parseLong(time)*1000));
		String[] p = p3.split("-");
		boolean engcountry =Util.isCurrentEnvironmentEnglish(context);

		String tt="";
		if(engcountry){
			tt =p[1]+"/"+p[2]+"/"+p[0];
		}else{
			tt =p[0]+"/"+p[1]+"/"+p[2];
		}
		return tt;
	}
	/**
	 * 时间戳 返回年、月、日、小时、分钟数组
	 */
	public static String[] getTimeArr(String str) {
		// Returns five zero-padded strings, e.g. {"2015","01","23","10","30"}.
		DateFormat             format   =   new SimpleDateFormat( "yyyy-MM-dd-HH-mm" );

		String p3 = format.format(new Date(Long.parseLong(str)*1000));
		String[] p = p3.split("-");
		return p;
	}
}
