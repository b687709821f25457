/*
 * Collects app-wide helpers: request headers that carry the saved token, dialogs built in code,
 * the current project and user, screen metrics and file helpers. The current project and user are
 * cached in static fields and loaded lazily from their saved JSON in SpUtils on the first get.
 * They stay cached until the matching clear call, so code that changes the saved data must also
 * clear or replace the cache. saveProjectInfo writes both the cache and the preferences. Several
 * file helpers log errors through UtilLog instead of throwing, so callers get null, empty or
 * partial results.
 */
package com.bralarel.ejianli.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseShowFileListActivity;
import com.lidroid.xutils.http.RequestParams;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 公共工具：请求头、对话框、当前用户与项目、屏幕、文件
 */
public class Util {

	private static ProjectGroupResut.Project currentProject;
	private static UserResult currentUser;
	private static final String[] EN_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/** 请求头加上登录后得到的 token */
	public static void putRequestParamsHeader(Context context, RequestParams params) {
		// The token is read from preferences on every call; if no token is saved, the header is
		// sent with an empty value.
		params.addHeader("Authorization", SpUtils.getInstance(context).get("token", ""));
	}

	/** Volley 请求的请求头 */
	public static void putRequestParamsHeader(Context context, Map<String, String> header) {
		// Adds the same header for Volley requests by changing the given map in place.
		header.put("Authorization", SpUtils.getInstance(context).get("token", ""));
	}

	/** 字符串转 int，不是数字时为 0 */
	public static int parseInt(String str) {
		try {
			// Null input throws on trim and returns 0, just like text that is not a number or is
			// outside the int range.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isCurrentEnvironmentEnglish(Context context) {
		// Only the language code is compared, so en_US and en_GB both count as English.
		return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 is
		// 4.5, which becomes 5 rather than 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 弹出窗口时调暗背景（1 为不调暗） */
	public static void setScreenAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Window alpha runs from 0 to 1; the caller must set it back to 1 when the popup closes,
		// or the screen stays dim.
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/** 加载中对话框（调用者自行 show / dismiss） */
	public static Dialog createProgressDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText(msg == null ? "" : msg);
		tv.setPadding(pad, 0, 0, 0);
		layout.addView(tv);
		dialog.setContentView(layout);
		// Neither the back key nor a touch outside can close it, so the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 确认对话框：左右两个按钮，监听为 null 时只关闭 */
	public static void showDialog(Context context, String msg, String leftText, String rightText,
			final DialogButtonOnClickListener leftListener, final DialogButtonOnClickListener rightListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		TextView tv = new TextView(context);
		tv.setText(msg);
		layout.addView(tv);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(dialogButton(context, dialog, leftText, leftListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(dialogButton(context, dialog, rightText, rightListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		dialog.setContentView(layout);
		dialog.show();
	}

	private static Button dialogButton(Context context, final Dialog dialog, String text, final DialogButtonOnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so the listener sees it already
				// dismissed.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return button;
	}

	/** 只显示文字的对话框 */
	public static void showTextDialog(Context context, String title, String text) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		TextView tv = new TextView(context);
		int pad = dip2px(context, 16);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(text);
		dialog.setContentView(tv);
		// Touching outside closes it, and since the dialog stays cancelable, so does the back key.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 带标题的选择对话框（调用者 show / dismiss） */
	public static Dialog createSelectDialog(Context context, String title, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		// Picking an item does not close the dialog; the caller shows and dismisses it.
		lv.setOnItemClickListener(listener);
		dialog.setContentView(lv);
		return dialog;
	}

	/** 无标题的选择对话框，底部弹出 */
	public static Dialog createSelectDialogNoTitle(Activity activity, ArrayList<String> items, AdapterView.OnItemClickListener listener) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		ListView lv = new ListView(activity);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		lv.setOnItemClickListener(listener);
		dialog.setContentView(lv);
		// Bottom gravity puts the dialog at the bottom edge of the screen, and the solid
		// background replaces the default dialog frame.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		return dialog;
	}

	/** 打开附件列表（type 为附件类别，由 BaseShowFileListActivity 按类别显示） */
	public static void openFileListActivity(Context context, int type, ArrayList<String> urlList, ArrayList<String> nameList) {
		Intent intent = new Intent(context, BaseShowFileListActivity.class);
		// The extras are passed under the keys type, urlList and nameList, and the receiving
		// screen reads them by these names.
		intent.putExtra("type", type);
		intent.putStringArrayListExtra("urlList", urlList);
		intent.putStringArrayListExtra("nameList", nameList);
		context.startActivity(intent);
	}

	/** 用第三方应用打开，没有可用应用时提示 */
	public static void openSanfangIntent(Context context, Intent intent) {
		try {
			// Without this catch, an intent that no installed app can handle would crash with
			// ActivityNotFoundException.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** 当前项目：保存在本地，切换项目时更新 */
	public static void saveProjectInfo(Context context, ProjectGroupResut.Project project) {
		// The static cache is set first, so getCurrentProject returns this object without reading
		// preferences.
		currentProject = project;
		// Three keys are written: the group id and the name for direct reads, and the whole
		// project as JSON under peojectgroupinfo for getCurrentProject.
		SpUtils.getInstance(context).save("project_group_id", project.project_group_id);
		SpUtils.getInstance(context).save("proname", project.name);
		SpUtils.getInstance(context).save("peojectgroupinfo", project);
	}

	public static ProjectGroupResut.Project getCurrentProject(Context context) {
		if (currentProject == null) {
			// Only the JSON copy is read; if nothing is saved, null is returned and the lookup
			// runs again on the next call.
			String json = SpUtils.getInstance(context).get("peojectgroupinfo", null);
			if (!StringUtil.isNullOrEmpty(json)) {
				currentProject = JsonUtils.ToGson(json, ProjectGroupResut.Project.class);
			}
		}
		return currentProject;
	}

	public static void clearCurrentProject() {
		// Only the memory cache is cleared; the saved copy remains, so the next get loads it
		// again.
		currentProject = null;
	}

	/** 当前登录用户（登录时保存的 user_result） */
	public static UserResult getCurrentUser(Context context) {
		if (currentUser == null) {
			// Reads the JSON saved under user_result; if nothing is saved it returns null and
			// tries again on the next call.
			String json = SpUtils.getInstance(context).get("user_result", null);
			if (!StringUtil.isNullOrEmpty(json)) {
				currentUser = JsonUtils.ToGson(json, UserResult.class);
			}
		}
		return currentUser;
	}

	public static void clearCurrentUser() {
		currentUser = null;
	}

	/**
	 * 切换服务器：ConstantUtils 的地址都以 base_url_host 开头，逐个把旧地址换成新地址
	 */
	public static void decompileClassFieldVale(Object constants, String oldHost, String newHost) {
		// Only the static String fields declared on the object's own class are changed; the object
		// itself only supplies its class. With oldHost host1 and newHost host2, the value
		// host1/list becomes host2/list.
		for (Field field : constants.getClass().getDeclaredFields()) {
			if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				// setAccessible lets private fields be read and written.
				field.setAccessible(true);
				String value = (String) field.get(null);
				// Null values and values that do not start with oldHost are left unchanged.
				if (value != null && value.startsWith(oldHost)) {
					field.set(null, newHost + value.substring(oldHost.length()));
				}
			} catch (IllegalAccessException e) {
				UtilLog.e("Util", e.toString());
			}
		}
	}

	/** 按内容设置 ListView 高度（嵌在滚动视图中时） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Every row is measured with unspecified specs, so each one reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Unlike the GridView helper, this adds dividers between rows, n-1 of them for n rows: 3
		// rows of 40 px with a 1 px divider give 120 + 2 = 122.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 秒数转 时:分:秒 */
	public static String secondToHMS(int seconds) {
		// Hours do not wrap at 24: 3725 seconds gives 01:02:05, and 90000 gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** 英文月份缩写（1 - 12） */
	public static String getEnMonthName(int month) {
		// A month outside 1 to 12 comes back as its number in text; 13 gives "13".
		return month >= 1 && month <= 12 ? EN_MONTHS[month - 1] : String.valueOf(month);
	}

	public static boolean isEmail(String email) {
		// The domain needs at least one dot-separated label after the first, so a domain with no
		// dot after the @ fails.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static void printMap(Map<String, Object> map) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			UtilLog.i("map", e.getKey() + "=" + e.getValue());
		}
	}

	public static Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			// decodeStream returns null for data it cannot decode; a missing file is logged and
			// also gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (Exception e) {
			UtilLog.e("Util", e.toString());
			return null;
		}
	}

	public static void mkDirs(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates missing parent folders, and its result is ignored.
			file.mkdirs();
		}
	}

	public static boolean isFilePathExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Closes a stream or descriptor that may be null; a failure to close is only printed. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The last segment of a display name that may carry a path, or null for null. */
	public static String lastNameSegment(String name) {
		// File.getName keeps only the part after the last separator, so a bare name comes back
		// unchanged.
		return name == null ? null : new File(name).getName();
	}

	public static void copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			// Copies 8 KB at a time; the target file is created, or overwritten if it exists.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			UtilLog.e("Util", e.toString());
		} finally {
			// Both streams are closed in finally, even if opening the second one failed;
			// closeQuietly skips any stream left null.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		// Children are deleted first because File.delete only removes empty folders; listFiles
		// returns null for a plain file, which is then deleted directly.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}

	public static String readFile(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline appended, so the result always ends with one, and CRLF
				// line endings become plain LF.
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (Exception e) {
			UtilLog.e("Util", e.toString());
		}
		// On an error, the text read so far is returned, which may be empty.
		return sb.toString();
	}
}
