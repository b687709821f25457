/*
 * Installs a single handler for uncaught exceptions on every thread; when one arrives it shows a
 * toast, stores a classification of the crash through SpUtils, waits, schedules MainActivity to
 * relaunch through AlarmManager and kills the process. getInstance supplies the shared instance,
 * and init stores the Context that the toast, storage and restart all use, so init must run before
 * any crash is handled.
 */
package com.bralarel.ejianli.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bralarel.ejianli.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * error 收集类
 * */
public class DHYTCrashHandler implements Thread.UncaughtExceptionHandler {
	private static DHYTCrashHandler dhytCrashHandler;
	private Context context;

	private String api_name = ConstantUtils.base_url_host;
	private String app_version;
	private String api_info = "";
	private String device_model;
	private String os_version;
	private String app_name;
	private String err_type = "2";
	private String err_code = "com.bralarel.ejianli";
	private String err_msg;

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(dhytCrashHandler);
	}

	public synchronized static DHYTCrashHandler getInstance() {
		if (dhytCrashHandler != null) {
			return dhytCrashHandler;
		} else {
			dhytCrashHandler = new DHYTCrashHandler();
			return dhytCrashHandler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && dhytCrashHandler != null) {
			dhytCrashHandler.uncaughtException(thread, ex);
		} else {
			getCrashData(ex);
			// 线程睡眠两秒
			try {
				// The two-second pause gives the toast time to show before the process dies.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("error", "error : ", e);
			}
			Intent intent = new Intent(context.getApplicationContext(),
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent restartIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			// 退出程序
			AlarmManager mgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC fires at wall-clock time now plus 1000 ms, so MainActivity starts in a new task
			// after killProcess has ended this one.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent); // 1秒钟后重启应用
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	@SuppressLint("NewApi")
	private void getCrashData(Throwable ex) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Frames are scanned from the cause when there is one, so for a wrapped exception the
		// classification follows the inner failure.
		Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
		printWriter.close();
		StackTraceElement[] stacks = cause.getStackTrace();
		StringBuffer sb = new StringBuffer();
		List<String> em_error = new ArrayList<>();
		List<String> em_dhyt = new ArrayList<>();
		for (int i = 0; i < stacks.length; i++) {
			if (stacks[i].toString().startsWith("com.easemob")) {
				em_error.add(stacks[i].toString());
			} else if (stacks[i].toString().startsWith("com.bralarel.ejianli")) {
				em_dhyt.add(stacks[i].toString());
			} else if (stacks[i].toString().contains("Caused by")) {
				err_msg = stacks[i].toString();
			}
		}
		// Library frames win over app frames: with one frame starting "com.easemob" and one
		// starting "com.bralarel.ejianli", err_type becomes "3" and err_code the easemob list's
		// text; with neither, the field defaults stay.
		if (em_error != null && em_error.size() > 0) {
			err_type = "3";
			err_code = em_error.toString();
		} else if (em_dhyt != null && em_dhyt.size() > 0) {
			err_type = "2";
			err_code = em_dhyt.toString();
		}
		err_msg = ex.getLocalizedMessage();
		ex.printStackTrace();
		SpUtils.getInstance(context).save(SpUtils.ERR_CODE, err_code);
		SpUtils.getInstance(context).save(SpUtils.ERR_TYPE, err_type);
		SpUtils.getInstance(context).save(SpUtils.ERR_MSG, err_msg);
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		// Toast needs a thread with a Looper, so a fresh thread prepares and loops its own,
		// running until the process is killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context.getApplicationContext(), "很抱歉,程序出现异常,即将退出.",
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		return true;
	}

}
