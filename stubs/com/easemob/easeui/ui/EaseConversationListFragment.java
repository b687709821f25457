// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the conversation list screen, built in code.
package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.widget.EaseConversationList;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Title bar, a notice row with its red dot, and the logged-in user's conversations, newest
 * first. The list reloads on resume and whenever a chat event arrives while it is shown.
 */
public class EaseConversationListFragment extends Fragment {

	protected EaseTitleBar titleBar;
	protected View notice_main;
	protected ImageView iv_notice_point;
	protected EaseConversationList conversationListView;

	private final EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleBar = new EaseTitleBar(context);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		LinearLayout notice = new LinearLayout(context);
		notice.setOrientation(LinearLayout.HORIZONTAL);
		notice.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * density);
		notice.setPadding(pad, pad, pad, pad);
		notice.setBackgroundColor(0xFFEEEEEE);
		TextView noticeText = new TextView(context);
		noticeText.setText("通知");
		noticeText.setTextColor(Color.BLACK);
		notice.addView(noticeText);
		iv_notice_point = new ImageView(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		iv_notice_point.setImageDrawable(dot);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
		dotParams.leftMargin = (int) (6 * density);
		notice.addView(iv_notice_point, dotParams);
		notice_main = notice;
		root.addView(notice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		conversationListView = new EaseConversationList(context);
		root.addView(conversationListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		titleBar.setLeftLayoutVisibility(View.GONE);
		titleBar.setTitle("会话");
	}

	/**
	 * No tap on a conversation is handled in this stub, while EaseUI's setUpView passes the tapped
	 * conversation to its item click listener.
	 */
	protected void setUpView() {
		refresh();
	}

	/** Reloads the conversations that hold messages, the one with the newest message first. */
	public void refresh() {
		if (conversationListView == null) {
			return;
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		conversationListView.setConversations(list);
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(eventListener);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(eventListener);
	}
}
