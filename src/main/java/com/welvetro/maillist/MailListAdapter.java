/*
 * Lists phone-book users who have registered but are not yet friends; each row shows a name,
 * phone, avatar and an add button that sends a chat friend request. getView binds rows from users
 * and disables the button for ids in requested. addFriend sends the request on a new thread and
 * posts the outcome back to the UI thread, where it saves the user locally, records the id and
 * redraws the list. The context must be an Activity, since results are posted through its
 * runOnUiThread.
 */
package com.welvetro.maillist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.bean.PhoneBookInfoUsers;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.view.CircleImageView;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录里已注册、还不是好友的用户；“添加”向对方发好友申请（与 PersonDetailByPhone 相同）
 */
public class MailListAdapter extends BaseAdapter {

    private Context context;
    private List<PhoneBookInfoUsers> users;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /** 已发过申请的用户 id，对应行的按钮不再可点 */
    private Set<Integer> requested = new HashSet<Integer>();

    public MailListAdapter(Context context, List<PhoneBookInfoUsers> users) {
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        // One loader serves all rows; the people drawable shows while an avatar loads and also
        // when it fails.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than throwing.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated only when none is offered, and its child views
        // are kept in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mail_list, null);
            holder = new ViewHolder();
            holder.civ = (CircleImageView) convertView.findViewById(R.id.civ_mail_list);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_mail_list_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_mail_list_phone);
            holder.bt_add = (Button) convertView.findViewById(R.id.bt_mail_list_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhoneBookInfoUsers user = users.get(position);
        holder.tv_name.setText(user.getName());
        holder.tv_phone.setText(user.getPhone());
        bitmapUtils.display(holder.civ, user.getUser_pic());
        // The button state is worked out from requested on every bind, so a recycled row that
        // showed a sent request is enabled again for a user not yet asked.
        boolean isRequested = requested.contains(user.getUser_id());
        holder.bt_add.setEnabled(!isRequested);
        holder.bt_add.setText(context.getString(isRequested ? R.string.friend_request_sent : R.string.mail_list_add));
        // The listener is replaced on each bind, so a recycled button always adds the user it now
        // shows, not the one bound before.
        holder.bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        });
        return convertView;
    }

    private void addFriend(final PhoneBookInfoUsers user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user id as a string is the chat name the request goes to, with the
                    // Add_a_friend text as its reason.
                    EMContactManager.getInstance().addContact(user.getUser_id() + "",
                            context.getString(R.string.Add_a_friend));
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 对方通过申请后，好友列表显示这里记下的头像和名字
                            new UserDao(context).addUser(user.getUser_id() + "", user.getUser_pic(), user.getName());
                            // requested is changed only here on the UI thread, the same thread
                            // getView reads it on; notifyDataSetChanged then rebinds the row as
                            // disabled with the sent label.
                            requested.add(user.getUser_id());
                            notifyDataSetChanged();
                            ToastUtils.shortgmsg(context, context.getString(R.string.friend_request_sent));
                        }
                    });
                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure requested is left untouched, so the button stays enabled
                            // for another try; the toast appends the exception text.
                            Toast.makeText(context, context.getString(R.string.Request_add_buddy_failure)
                                    + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    static class ViewHolder {
        CircleImageView civ;
        TextView tv_name;
        TextView tv_phone;
        Button bt_add;
    }
}
