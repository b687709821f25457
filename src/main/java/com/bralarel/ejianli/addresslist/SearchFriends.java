/*
 * Searches a friend list by name. The launching screen passes the raw friend-list JSON as the
 * "result" extra, and initData parses it once into addressListInfo. Every edit of the search field
 * rebuilds the friends list from that parsed data, keeps the names containing the typed text and
 * shows them in a drop-down popup under the field. Picking a match opens that friend's detail
 * screen with their user id and closes the search. The cancel text also closes it.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.SearchAdapter;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.ui.PersonDetailActivity;
import com.bralarel.ejianli.utils.JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SearchFriends extends Activity implements View.OnClickListener {

    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.tv_cancel_search)
    private TextView tv_cancel_search;
    /**
     * Filtered matches shown in the popup. The same list backs the adapter and the item-click
     * lookup, so a popup position indexes straight into it.
     */
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends = new ArrayList<>();
    private ListView listView;
    private SearchAdapter searchAdapter;
    /**
     * Raw friend-list JSON from the launching screen, or null when no "result" extra was sent.
     */
    String result;
    /**
     * Popup currently showing matches, or null when none is open. Each text change replaces it.
     */
    private PopupWindow pw;
    private AddressListInfo addressListInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        ViewUtils.inject(this, this);
        initData();
        initClick();

    }

    private void initClick() {
        et_search.addTextChangedListener(SearchWatch);
        tv_cancel_search.setOnClickListener(this);
    }

    private void initData() {
        result = getIntent().getStringExtra("result");
        Log.i("TAG",String.valueOf(result));
        // Without the extra, addressListInfo stays null and every search shows an empty popup.
        if (result != null) {
            addressListInfo = JsonUtils.ToGson(result, AddressListInfo.class);
        }
    }

    private TextWatcher SearchWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any open popup is closed and cleared first. This shows one popup per edit, and the
            // null check further down then always builds a new one.
            if (pw != null){
                pw.dismiss();
                pw=null;
            }
            listView = new ListView(SearchFriends.this);
            String curName = et_search.getText().toString().trim();
            // The list is refilled from the full parsed friend list on each change, so filtering
            // always starts from every friend rather than from the previous narrower result.
            friends.clear();
            if (addressListInfo != null) {
                friends.addAll(addressListInfo.getMsg().getFriends());
            }
            // Removes non-matches in place, stepping i back after a removal so the item shifted
            // into slot i is checked too. With "Zhang San" and "Li Si" and the text "San", Li Si
            // is removed at i=1 and the loop ends. Empty or all-space text matches every name,
            // because contains with an empty string is true.
            for (int i = 0; i < friends.size(); i++) {
                if (!friends.get(i).getName().contains(curName)){
                    Log.i("friends2",friends.get(i).getName());
                    friends.remove(i);
                    i--;
                }
            }
            listView.setBackgroundResource(R.drawable.listview_background);
            searchAdapter = new SearchAdapter(SearchFriends.this,friends);
            listView.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SearchFriends.this, PersonDetailActivity.class);
                    // position indexes the filtered list the adapter was built on. finish closes
                    // the search so back does not return to it.
                    intent.putExtra("otherUserId",""+friends.get(position).getUser_id());
                    startActivity(intent);
                    finish();
                }
            });
            Log.i("searchfriends","改变2"+friends.size());
            if(pw==null) {
                pw = new PopupWindow(SearchFriends.this);
                // The popup is as wide as the search field and 500 pixels tall, and it drops
                // directly below the field.
                pw.setWidth(et_search.getWidth());
                pw.setHeight(500);
                pw.setContentView(listView);
                // The popup is not focusable, so typing keeps going to the search field. The
                // background drawable, together with outside-touchable, lets a tap outside close
                // it.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setFocusable(false);
                pw.setOutsideTouchable(true);
            }
            pw.showAsDropDown(et_search,0,0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_search:
                finish();
                break;
        }
    }
}
