/*
 * Shows friend invitations. Pending ones (BEINVITEED) get agree and refuse buttons; all others
 * show an agreed or refused label. Agreeing or refusing first calls EMChatManager. Only if that
 * call does not throw is the new status set on the message object, its ordinal written to the
 * local invite table, and the list redrawn. Agreeing then POSTs to addFriend and broadcasts
 * action_contact_changed only when errcode is 200; refusing broadcasts at once. The caller's
 * message objects are changed in place through setStatus.
 */
package com.bralarel.ejianli.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.InviteMessage;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.CircleImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知adapter：未处理的好友邀请可同意或拒绝，处理结果写回本地邀请表
 */
public class InviteMessageAdapter extends BaseAdapter {
	private Activity activity;
	private List<InviteMessage> msgs;
	private InviteMessgeDao messgeDao;
	private BitmapUtils bitmapUtils;

	public InviteMessageAdapter(Activity activity, List<InviteMessage> msgs) {
		super();
		this.activity = activity;
		this.msgs = msgs;
		// One DAO per adapter; updateStatus uses it for every status write.
		messgeDao = new InviteMessgeDao(activity);
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
	}

	@Override
	public int getCount() {
		// Unlike the other adapters there is no null guard, so the list must not be null.
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_invite_message, null);
			holder.civ_avatar = (CircleImageView) convertView.findViewById(R.id.civ_invite_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_invite_name);
			holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_invite_reason);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_invite_agree);
			holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_invite_refuse);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_invite_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture this row's message.
		final InviteMessage msg = msgs.get(position);

		// Name and avatar come from the local contact table when the sender is stored there.
		EaseUser user = new UserDao(activity).getUser(msg.getFrom());
		// When the sender is not in the local table, or has no nick, the raw sender id from the
		// message is shown as the name.
		if (user != null && user.getNick() != null) {
			holder.tv_name.setText(user.getNick());
		} else {
			holder.tv_name.setText(msg.getFrom());
		}
		bitmapUtils.display(holder.civ_avatar, user != null ? user.getAvatar() : null);
		// If the invite carries no reason, the default reason string resource is shown.
		holder.tv_reason.setText(msg.getReason() != null ? msg.getReason()
				: activity.getString(R.string.base_invite_reason));

		// Listeners are set again on every bind with this row's message, so a recycled row never
		// acts on an earlier message.
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
			holder.btn_agree.setVisibility(View.VISIBLE);
			holder.btn_refuse.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.GONE);
			holder.btn_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(msg);
				}
			});
			holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refuseInvitation(msg);
				}
			});
		} else {
			// Every status other than pending and AGREED is shown with the refused label.
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_refuse.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED
					? R.string.base_agreed : R.string.base_refused);
		}
		return convertView;
	}

	/**
	 * 同意好友邀请：通知环信，记录到服务器的好友关系，并把邀请标为已同意
	 */
	private void acceptInvitation(final InviteMessage msg) {
		// If the SDK call throws, a network-error toast is shown and the method returns before the
		// local status or the server is touched.
		try {
			EMChatManager.getInstance().acceptInvitation(msg.getFrom());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.shortgmsg(activity, activity.getString(R.string.net_error));
			return;
		}
		// The local status is saved before the server request, and a later server failure does not
		// change it back.
		updateStatus(msg, InviteMessage.InviteMesageStatus.AGREED);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(activity, params);
		// POST to addFriend followed by "/" and the sender id, for example addFriend/zhang for
		// sender zhang. The only parameters are the header values from Util.
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addFriend + "/" + msg.getFrom(), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// errcode is read as a string and compared with "200"; any other code
							// goes to shortErrorMsg. A missing key or a body that is not JSON
							// throws JSONException and shows the network-error toast.
							String errcode = json.getString("errcode");
							if (errcode.equals("200")) {
								// Screens listening for contact changes are told only after the
								// server confirms the friendship.
								LocalBroadcastManager.getInstance(activity)
										.sendBroadcast(new Intent("action_contact_changed"));
							} else {
								ToastUtils.shortErrorMsg(activity, errcode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(activity, activity.getString(R.string.net_error));
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("acceptInvitation", "" + s);
						ToastUtils.shortgmsg(activity, activity.getString(R.string.net_error));
					}
				});
	}

	/**
	 * 拒绝好友邀请
	 */
	private void refuseInvitation(InviteMessage msg) {
		// Same guard as accepting: if the SDK call throws, nothing local changes.
		try {
			EMChatManager.getInstance().refuseInvitation(msg.getFrom());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.shortgmsg(activity, activity.getString(R.string.net_error));
			return;
		}
		updateStatus(msg, InviteMessage.InviteMesageStatus.REFUSED);
		// Refusing needs no server call, so the contact-changed broadcast goes out right away.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_contact_changed"));
	}

	/**
	 * The status is stored as the enum ordinal, so the order of the InviteMesageStatus constants
	 * is what the table holds; reordering them changes the meaning of saved rows.
	 * notifyDataSetChanged redraws the row so it switches from buttons to the status label.
	 */
	private void updateStatus(InviteMessage msg, InviteMessage.InviteMesageStatus status) {
		msg.setStatus(status);
		ContentValues values = new ContentValues();
		values.put(InviteMessgeDao.COLUMN_NAME_STATUS, status.ordinal());
		messgeDao.updateMessage(msg.getId(), values);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public CircleImageView civ_avatar;
		public TextView tv_name;
		public TextView tv_reason;
		public Button btn_agree;
		public Button btn_refuse;
		public TextView tv_status;
	}
}
