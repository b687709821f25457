/*
 * Lets the user tick people from a server-provided list and sends their ids on to the share
 * screen. onCreate reads the extras and the current project, binds the views, sets the title and
 * image loader, requests the user list and then attaches the listeners. Each successful response
 * replaces assignUser, gives every user a sort letter, and installs a new MyAdapter. Tapping a row
 * flips that user's isSelector flag. The confirm button gathers the flagged user_ids and starts
 * ShareDetail for a result, and an OK result closes this screen as well.
 */
package com.bralarel.ejianli.ui.triggeredalerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.base.project.historydata.ShareDetail;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.CharacterParser;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.SideBar;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonalActivity extends BaseActivity {
    private XListView xlv_select_personal;
    private SideBar sidebar;
    /**
     * Buffer of selected user ids. It is rebuilt on every confirm press and passed whole to
     * ShareDetail.
     */
    private List<Integer> lists = new ArrayList<Integer>();
    /**
     * Holds the latest parsed server response and stays null until a request succeeds. The adapter
     * and the confirm button both read it.
     */
    private assignUser assignUser;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private MyAdapter adapter;
    private String TAG = SelectPersonalActivity.this.getClass().getSimpleName();
    private BitmapUtils bitmapUtils;
    private LinearLayout ll_no_data;
    private int pageSize = 20 ;
    /**
     * Sent with every request and not changed in this class, so each request asks for the same
     * page.
     */
    private int pageIndex = 1 ;
    private String node_name;
    private String file_name;
    private String delayed_day;
    private String sm_id;
    private String car_type;
    private String project_group_id;
    private final static int SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_select_personal);
        fecthIntent();
        bindView();
        initData();
        getData();
        bindListener();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Clearing first keeps repeated confirm presses from piling up duplicate ids.
        lists.clear();
        // the user list is not there until a request has succeeded
        if (assignUser != null && assignUser.assignUsers != null) {
            for (assignUser.User user : assignUser.assignUsers) {
                if (user.isSelector) {
                    lists.add(user.user_id);
                }
            }
        }

        // With nothing selected only a toast appears and no screen is opened.
        if (lists.size() == 0) {
            ToastUtils.shortgmsg(context, context.getString(R.string.Select_the_contact));
        } else {
            Intent intent = new Intent(this, ShareDetail.class);
            // The field is declared as List, so the cast picks the Serializable overload of
            // putExtra. At run time it is an ArrayList, which implements Serializable.
            intent.putExtra("list", (java.io.Serializable) lists);
            intent.putExtra("car_title", node_name);
            intent.putExtra("car_navBarTitle", file_name);
            intent.putExtra("car_id", sm_id);
            intent.putExtra("car_type", car_type);
            // file_name is sent both as the navigation-bar title and as the content.
            intent.putExtra("car_content" , file_name);
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from ShareDetail closes this screen. Any other result leaves the list
        // and its ticks as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void bindListener() {
        xlv_select_personal.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh replaces assignUser with newly parsed objects, so earlier ticks are
                // dropped unless the response itself sets isSelector.
                getData();
            }

            @Override
            public void onLoadMore() {
                ;
            }
        });

        xlv_select_personal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is changed on the model object itself, and the adapter reads it back
                // when it redraws the row's check icon.
                assignUser.User user = (assignUser.User) parent.getItemAtPosition(position);
                user.isSelector = !user.isSelector;
                adapter.notifyDataSetInvalidated();
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {


                // The section is the letter's char code, for example 'C' = 67. Before the first
                // load there is no adapter, so the result is -1 and nothing scrolls.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                UtilLog.e("TAG", "position=" + position);
                if (position != -1) {
                    // The adapter index is shifted by one before it is selected. If the first user
                    // whose letter is C sits at adapter index 3, the list selects position 4.
                    xlv_select_personal.setSelection(position + 1);
                }
            }
        });
    }

    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getSmAssignUser ;
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("pageSize",""+pageSize);
        params.addQueryStringParameter("pageIndex",""+pageIndex);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                xlv_select_personal.stopRefresh();
                UtilLog.e(TAG, "responseInfo" + responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is missing. That exception is only
                    // printed, and the loading state has already been marked successful.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // The code is compared as a string. Any other value is shown in an error toast
                    // and the list is left untouched.
                    if(errcode.equals("200")){
                        if(!StringUtil.isNullOrEmpty(msg)){

                            xlv_select_personal.stopRefresh();
                            // msg holds JSON text of its own, and Gson maps it onto assignUser.
                            assignUser = JsonUtils.ToGson(msg, assignUser.class);
                            UtilLog.e(TAG, "assignUser=" + assignUser.toString());
                            setData();
                            // Pull-to-load stays on only when the count is an exact multiple of
                            // pageSize. With 20 users it is enabled, since 20 % 20 = 0. With 13 it
                            // is disabled. A count of 0 also leaves it enabled.
                            if (assignUser.assignUsers.size() % pageSize != 0 ) {
                                xlv_select_personal.setPullLoadEnable(false);
                            } else {
                                xlv_select_personal.setPullLoadEnable(true);
                            }
                        }else{
                            loadNoData();
                        }
                    }else{
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e(TAG, "HttpException=" + error + " String=" + msg);
                xlv_select_personal.stopRefresh();
                loadNonet();
            }
        });
    }

    private void setData() {
        // Requires assignUser.assignUsers to be non-null. Each user's letter is derived from the
        // string that CharacterParser.getSelling returns for the name.
        for (assignUser.User user : assignUser.assignUsers) {
            String pinyin = characterParser.getSelling(user.user_name);
            // Only the first character is kept, uppercased. If getSelling returns "zhang" the
            // letter is "Z". If it returns "1ab" the letter is "1", which fails the pattern below
            // and becomes "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                user.sortLetters = sortString.toUpperCase();
            } else {
                user.sortLetters = "#";
            }
        }

        // The list is shown in server order without sorting. Section headers therefore follow the
        // first row that carries each letter, not a grouped order.
        adapter = new MyAdapter(context, assignUser.assignUsers);
        xlv_select_personal.setAdapter(adapter);
    }

    private void initData() {
        setBaseTitle(context.getString(R.string.select_people));
        setRight1Text(context.getString(R.string.dl_ok));
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // The no-data layout appears whenever the adapter is empty.
        xlv_select_personal.setEmptyView(ll_no_data);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        // The same placeholder image is used while a picture loads and when loading it fails.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
    }

    private void bindView() {
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        xlv_select_personal = (XListView) findViewById(R.id.xlv_select_personal);
        sidebar = (SideBar) findViewById(R.id.sidebar);
    }

    private void fecthIntent() {
        // The project group id comes from the current project rather than the intent, and it is
        // sent with every list request.
        project_group_id = Util.getCurrentProject(context).project_group_id;
        node_name = getIntent().getStringExtra("node_name");
        file_name = getIntent().getStringExtra("file_name");
        delayed_day =  getIntent().getStringExtra("delayed_day");
        sm_id = getIntent().getStringExtra("sm_id");
        car_type = getIntent().getStringExtra("car_type");
    }


    /**
     * Target type for the parsed response. user_name, user_id and user_pic come from the JSON,
     * while sortLetters and isSelector are filled in or changed on the device.
     */
    class assignUser implements Serializable {
        List<User> assignUsers;

        class User implements Serializable {
            public String user_name;
            public int user_id;
            public String user_pic;
            public String sortLetters; // 显示数据拼音的首字母
            /**
             * Toggled by row taps and read when the user confirms.
             */
            public boolean isSelector;

            @Override
            public String toString() {
                return "user_name=" + user_name + " user_id=" + user_id
                        + " user_pic=" + user_pic + " sortLetters="
                        + sortLetters + " isSelector=" + isSelector;
            }
        }

        @Override
        public String toString() {
            return "assignUsers=" + assignUsers;
        }

    }


    class MyAdapter extends BaseListAdapter<assignUser.User> {

        public MyAdapter(Context context, List<assignUser.User> list) {
            super(context, list);
        }

        /**
         * A single holder reference shared by all rows. It is reassigned from the row's tag on
         * every bind.
         */
        ViewHolder viewHolder = null;

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_select_personal, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
                viewHolder.iv_selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                convertView.setTag(viewHolder);
            }

            // The tag is read for recycled rows as well as new ones, so the holder always matches
            // convertView.
            viewHolder = (ViewHolder) convertView.getTag();
            assignUser.User user = (assignUser.User) getItem(position);
            UtilLog.e(TAG, "user=" + user.toString());
            // A row shows its letter header only when it is the first row with that letter. For
            // rows with letters Z, Z, #, row 0 shows "Z", row 1 hides the header and row 2 shows
            // "#".
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tv_num.setVisibility(View.VISIBLE);
                viewHolder.tv_num.setText(user.sortLetters);
            } else {
                viewHolder.tv_num.setVisibility(View.GONE);
            }
            // BitmapUtils loads the picture in the background and uses the placeholders configured
            // in initData.
            bitmapUtils.display(viewHolder.civ_head, user.user_pic);
            viewHolder.tv_name.setText(user.user_name);
            if (user.isSelector) {
                viewHolder.iv_selector.setImageResource(R.drawable.select);
            } else {
                viewHolder.iv_selector.setImageResource(R.drawable.no_select);
            }
            return convertView;
        }

        public int getSectionForPosition(int position) {
            // Returns the first sort letter as its char code, so 'A' gives 65. This requires
            // setData to have filled sortLetters.
            return list.get(position).sortLetters.charAt(0);
        }

        /**
         * Linear scan that returns the first index whose letter matches the char code, or -1 when
         * no user has that letter.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).sortLetters;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_num;
            CircleImageView civ_head;
            ImageView iv_selector;
        }
    }

    class PinyinComparator implements Comparator<assignUser.User> {

        /**
         * "@" on the left or "#" on the right always gives -1, and the mirrored cases give 1. Any
         * other pair is ordered by String.compareTo on user_name, not on sortLetters.
         */
        public int compare(assignUser.User o1, assignUser.User o2) {
            if (o1.user_name.equals("@")
                    || o2.user_name.equals("#")) {
                return -1;
            } else if (o1.user_name.equals("#")
                    || o2.user_name.equals("@")) {
                return 1;
            } else {
                return o1.user_name.compareTo(o2.user_name);
            }
        }

    }

}
