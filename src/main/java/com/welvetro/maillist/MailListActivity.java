/*
 * Reads the device contacts into maps of id, display name, last phone number and last email,
 * collecting each phone number into phone_list. The numbers are posted as one comma-joined JSON
 * field to the matchPhonebook endpoint. Returned users already marked as friends (is_friend == 1)
 * are dropped, and the rest are shown through MailListAdapter. Empty results, network errors,
 * non-200 errcodes and JSON errors switch the BaseActivity load state with loadNoData or
 * loadNonet. phone_list is filled only by getContactsData, so that must run before matchPhonebook,
 * and a reload resends the same numbers.
 */
package com.welvetro.maillist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bralarel.R;
import com.bralarel.ejianli.bean.PhoneBookInfo;
import com.bralarel.ejianli.bean.PhoneBookInfoUsers;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MailListActivity extends BaseActivity {

	/**
	 * Initialized with this when the activity is constructed; used for toasts and the adapter.
	 */
	private Context context = MailListActivity.this;

	private ContentResolver contentResolver;
	private Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	private Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	private Uri doUri = ContactsContract.Data.CONTENT_URI;

	/**
	 * Only used to decide whether server matching runs at all.
	 */
	private List<Map<String, Object>> list;

	private RelativeLayout finish_layout, add_layout;
	private ListView qurey_listView;

	private List<PhoneBookInfoUsers> users;

	/**
	 * One entry per contact, in cursor order, including "" for contacts without a number; each
	 * getContactsData call appends again.
	 */
	private List<String> phone_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.mail_list, R.id.rl_mail_title,
				R.id.mail_list_listView1);

		qurey_listView = (ListView) findViewById(R.id.mail_list_listView1);
		finish_layout = (RelativeLayout) findViewById(R.id.mail_list_layout1);

		contentResolver = getContentResolver();
		// 获取手机联系人
		list = getContactsData();

		// With no contacts, the server is never called; a toast and the no-data state are shown
		// instead.
		if (list != null && list.size() > 0) {
			matchPhonebook();
		} else {
			ToastUtils.shortgmsg(context, getString(R.string.no_contacts));
			loadNoData();
		}

		finish_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		matchPhonebook();
	}

	/**
	 * 上传联系人手机号获取匹配的联系人
	 */
	public void matchPhonebook() {

		// Enters the loading state; the callbacks below leave it through loadSuccess, loadNoData
		// or loadNonet.
		loadStart();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);

		String phone = "";
		// Joins numbers with commas and keeps empty ones as empty fields, e.g. ["138", "", "139"]
		// gives "138,,139".
		for (int i = 0; i < phone_list.size(); i++) {
			if (i == 0) {
				phone = phone + phone_list.get(i).toString();
			} else {
				phone = phone + "," + phone_list.get(i).toString();
			}
		}

		UtilLog.e("tag", "当前所有的phone" + phone);

		// The request body is the JSON object {"phones": joined}, serialized by Gson and sent as
		// UTF-8.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phones", phone);

		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			// If the encoding is unsupported, no body is set but the request is still sent.
			e1.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.matchPhonebook, params,
				new RequestCallBack<String>() {

					// 加载失败
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.shortgmsg(context,
								getString(R.string.net_error));
						loadNonet();

					}

					// 加载成功行为
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();

						try {

							JSONObject json = new JSONObject(responseInfo.result);
							// getString coerces a numeric errcode to text, so both 200 and "200"
							// match below. A missing errcode or msg throws and lands in loadNonet.
							String code = json.getString("errcode");
							json.getString("msg");

							if (code.equals("200")) {

								String result = responseInfo.result;
								Log.i("Mail_humans", result);

								Log.i("maillist",
										responseInfo.result.toString());
								Gson gson = new Gson();
								// The same response text is parsed again with Gson to reach
								// msg.users as typed objects.
								PhoneBookInfo info = gson.fromJson(result,
										PhoneBookInfo.class);
								users = info.getMsg().getUsers();
								// After remove(i), --i rechecks the element that shifted into slot
								// i. For is_friend values [1, 1, 0], the first two are removed and
								// one user remains.
								for (int i = 0; users != null && i < users.size(); i++) {

									if (users.get(i).getIs_friend() == 1) {

										users.remove(i);
										--i;
									}
								}
								// A null list, or one where every user was a friend, shows the
								// no-data state.
								if (users != null && users.size() > 0) {

									MailListAdapter adapter = new MailListAdapter(
											context, users);
									qurey_listView.setAdapter(adapter);

								} else {
									loadNoData();
								}

							} else {
								// Any errcode other than "200" shows the no-network state plus an
								// error toast chosen by the code.
								loadNonet();
								ToastUtils.shortErrorMsg(context, code);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}

					}

				});

	}

 
	/**
	 * 获取通讯录所有联系人 的姓名和手机号
	 */
	public List<Map<String, Object>> getContactsData() {

		// Runs one phone query and one email query per contact, so N contacts cost 2N + 1 queries
		// on the calling thread.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 联系人的Uri，也就是content://com.android.contacts/contacts
		Cursor cursor = contentResolver.query(contactsUri, null, null, null,
				null);
		while (cursor.moveToNext()) {
			// 创建一个map集合，存储联系人的姓名，电话、邮箱等信息
			Map<String, Object> map = new HashMap<String, Object>();
			// 获取联系人的ID
			int _id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人的姓名
			String displayName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			// 也就是mapkey: _id value: ID
			map.put("_id", _id);
			// 也就是mapkey: display_name value: 姓名
			map.put("display_name", displayName);

			// 根据联系人的ID获取此人的电话号码
			Cursor phoneCursor = contentResolver.query(phoneUri, null,
					"contact_id=?", new String[] { _id + "" }, null);
			// 输出该联系人的号码数量
			Log.i("contact", "-----phoneCursor----" + phoneCursor.getCount());
			String phone = "";
			// Only the last number survives when a contact has several; "" stays if it has none.
			while (phoneCursor.moveToNext()) {
				// 遍历该联系人的电话号码，保留最后一个
				phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.DATA1));
			}
			phoneCursor.close();
			// 也就是mapkey: phone value: 电话号码
			map.put("phone", phone);
			// Added even when empty, so phone_list always has exactly one entry per contact row.
			phone_list.add(phone);

			// 获取这个联系人的邮箱号码
			Cursor emailCursor = contentResolver.query(emailUri, null,
					"contact_id=?", new String[] { _id + "" }, null);
			Log.i("contact", "-----emailCursor----" + emailCursor.getCount());
			// 遍历该联系人的邮箱，保留最后一个
			String email = "";
			while (emailCursor.moveToNext()) {
				email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.Data.DATA1));
			}
			// Each per-contact cursor is closed before the next contact is read, and the outer
			// cursor is closed after the loop.
			emailCursor.close();
			// 也就是mapkey:email value: 邮箱
			map.put("email", email);

			Log.i("MailList_map", map.toString());
			list.add(map);
		}
		cursor.close();

		return list;
	}

}
