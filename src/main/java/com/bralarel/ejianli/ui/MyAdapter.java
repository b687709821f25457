/*
 * List adapter that shows one text row per CameraShareUserResult.User, with the user's name as the
 * row text.
 */
package com.bralarel.ejianli.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.CameraShareUserResult;

import java.util.List;

class MyAdapter extends BaseListAdapter<CameraShareUserResult.User> {

    class ViewHolder {
        TextView tv;
    }

    public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
        super(context, list);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; its TextView is kept in a
        // ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_item_tv, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // list and inflater come from BaseListAdapter; position must lie within the list.
        CameraShareUserResult.User user = list.get(position);
        holder.tv.setText(user.name);
        return convertView;
    }

}
