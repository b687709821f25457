// Small working replacement of EaseMob chat 2.x / EaseUI for this project: the chat screen (title bar, messages, text input), built in code.
package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with the user or group named by the arguments "userId" and "chatType". Typed text is
 * sent as a text message after the listener has set its attributes; tapping a message or its
 * sender's name goes to the listener.
 */
public class EaseChatFragment extends Fragment {

	protected EaseTitleBar titleBar;
	protected int chatType;
	protected String toChatUsername;
	protected EMConversation conversation;
	protected ListView messageListView;
	protected EditText inputView;
	protected Button sendButton;
	protected EaseChatFragmentListener chatFragmentListener;

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final MessageAdapter messageAdapter = new MessageAdapter();

	private final EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Any new or offline message refreshes this screen, whichever conversation it belongs
			// to; EaseUI refreshes only for the open conversation.
			refreshOnUiThread();
		}
	};

	/**
	 * Of these callbacks, this stub never calls onExtendMenuItemClick or
	 * onSetCustomChatRowProvider, unlike EaseUI, whose chat fragment calls them for taps in the
	 * extend menu and when it sets up its message list.
	 */
	public interface EaseChatFragmentListener {
		/** Called for each message this screen sends, before it goes out. */
		void onSetMessageAttributes(EMMessage message);

		/** The title bar's right button was tapped. */
		void onEnterToChatDetails();

		/**
		 * Called here when the sender's name over a bubble is tapped; EaseUI calls it from the
		 * avatar beside the bubble, which this stub does not draw.
		 */
		void onAvatarClick(String username);

		/** True when the listener handled the tap. */
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleBar = new EaseTitleBar(context);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		messageListView = new ListView(context);
		messageListView.setDivider(null);
		root.addView(messageListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(context);
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		inputBar.setBackgroundColor(0xFFEEEEEE);
		inputView = new EditText(context);
		inputView.setTextColor(Color.BLACK);
		inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(context);
		sendButton.setText("发送");
		inputBar.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(inputBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
		initView();
		setUpView();
	}

	protected void initView() {
		messageListView.setAdapter(messageAdapter);
	}

	protected void setUpView() {
		boolean group = chatType == EaseConstant.CHATTYPE_GROUP;
		titleBar.setTitle(group ? toChatUsername : EaseCommonUtils.getUserNick(toChatUsername));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onEnterToChatDetails();
				}
			}
		});
		conversation = EMChatManager.getInstance().getConversation(toChatUsername, group);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = inputView.getText().toString();
				if (content.trim().length() > 0) {
					sendTextMessage(content);
					inputView.setText("");
				}
			}
		});
		refresh();
	}

	public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}

	public void onBackPressed() {
		getActivity().finish();
	}

	protected void sendTextMessage(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		sendMessage(message);
	}

	protected void sendMessage(EMMessage message) {
		message.setReceipt(toChatUsername);
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		refresh();
	}

	/** Shows the conversation's messages, all of them now read. */
	protected void refresh() {
		if (conversation == null) {
			return;
		}
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		messageAdapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			messageListView.setSelection(messages.size() - 1);
		}
	}

	private void refreshOnUiThread() {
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

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(eventListener, new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(eventListener);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			final EMMessage message = messages.get(position);
			boolean received = message.getDirect() == EMMessage.Direct.RECEIVE;
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setGravity(received ? Gravity.START : Gravity.END);
			row.setPadding(pad, pad / 2, pad, pad / 2);

			TextView name = new TextView(context);
			name.setText(EaseCommonUtils.getUserNick(message.getFrom()));
			name.setTextColor(Color.DKGRAY);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chatFragmentListener != null) {
						chatFragmentListener.onAvatarClick(message.getFrom());
					}
				}
			});
			row.addView(name);

			TextView bubble = new TextView(context);
			bubble.setText(EaseCommonUtils.getMessageDigest(message));
			bubble.setTextColor(Color.BLACK);
			bubble.setBackgroundColor(received ? 0xFFE0E0E0 : 0xFFC8E6C9);
			bubble.setPadding(pad, pad, pad, pad);
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chatFragmentListener != null) {
						// The returned flag is ignored here, so a tap does nothing more; in EaseUI
						// a false result lets the chat row run its own handling, such as showing
						// an image full size.
						chatFragmentListener.onMessageBubbleClick(message);
					}
				}
			});
			bubble.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (chatFragmentListener != null) {
						chatFragmentListener.onMessageBubbleLongClick(message);
					}
					return true;
				}
			});
			row.addView(bubble);
			return row;
		}
	}
}
