// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the list of conversations, built in code.
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {

	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private final ConversationAdapter adapter = new ConversationAdapter();

	public EaseConversationList(Context context) {
		super(context);
		setAdapter(adapter);
	}

	public void setConversations(List<EMConversation> list) {
		conversations.clear();
		conversations.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public EMConversation getItem(int position) {
		return adapter.getItem(position);
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad / 2, pad, pad / 2);

			EMConversation conversation = conversations.get(position);
			int unread = conversation.getUnreadMsgCount();
			TextView name = new TextView(context);
			String title = conversation.getIsGroup() ? conversation.getUserName()
					: EaseCommonUtils.getUserNick(conversation.getUserName());
			// The unread count is appended to the name as text and the name is set bold; EaseUI
			// shows the count in a badge over an avatar and also shows the last message's time,
			// which this row leaves out.
			name.setText(unread > 0 ? title + " (" + unread + ")" : title);
			name.setTextColor(Color.BLACK);
			name.setTypeface(null, unread > 0 ? Typeface.BOLD : Typeface.NORMAL);
			row.addView(name);

			EMMessage last = conversation.getLastMessage();
			TextView digest = new TextView(context);
			digest.setText(last == null ? "" : EaseCommonUtils.getMessageDigest(last));
			digest.setTextColor(Color.DKGRAY);
			digest.setSingleLine(true);
			row.addView(digest);
			return row;
		}
	}
}
