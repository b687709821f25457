/*
 * Lets the user pick people from the current project group and hands the chosen ids and names back
 * to the calling screen. onCreate reads any preselected ids and names from the intent, wires the
 * views, then requests the group's users over HTTP. A successful response adds the admin as an
 * ordinary user, drops the logged-in user, marks preselected people, gives each person a
 * first-letter key and sorts by it. SortAdapter shows the sorted list with a letter header per
 * group, and the SideBar jumps to a letter. Row taps toggle a flag on each User, and the
 * right-hand button gathers flagged users into two index-aligned lists returned with RESULT_OK.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.CharacterParser;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.SideBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择参会人员
 */
public class MeetingSelectPersonActivity extends BaseActivity {

    private ListView lv_common;

    private TextView tv_dialog;
    private SideBar sidebar;

    private BitmapUtils bitmapUtils;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * Set in initPage to the very list object held in requestResult.users, so the selection flags
     * toggled in the list are read straight from here by onRight1Click.
     */
    private List<User> SourceDateList;
    private SortAdapter adapter;

    private RequestResult requestResult;
    /**
     * Filled from the intent; initPage marks every loaded user whose id appears in
     * selectUserIdList.
     */
    private List<String> selectUserIdList, selectUserNameList;

    /**
     * bindViews must come before bindListeners and initDatas because both dereference sidebar and
     * lv_common; fetchIntent runs before getDatas so preselected ids are in place when the
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_meeting_select_people);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();
    }

    /**
     * Either extra may be absent, leaving the list null; initPage checks the id list for null
     * before using it.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        selectUserIdList = (List<String>) intent.getSerializableExtra("selectUserIdList");
        selectUserNameList = (List<String>) intent.getSerializableExtra("selectUserNameList");
    }

    private void bindViews() {
        lv_common = (ListView) findViewById(R.id.lv_common);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
    }

    private void initDatas() {

        setBaseTitle(getString(R.string.select_people));

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // Gives the sidebar the tv_dialog view from this layout.
        sidebar.setTextView(tv_dialog);
        bitmapUtils = new BitmapUtils(context);
        // The same people drawable covers both the loading state and a failed avatar load.
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
    }

    private void bindListeners() {

        // 设置右侧触摸监听
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // The touched letter's char code serves as the section index, e.g. "C" gives 67 and
            // the adapter returns the first row whose key starts with 'C'; -1 means no such row,
            // so the list is left where it is.
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_common.setSelection(position);
                }

            }
        });

        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The flag lives on the User object, so it survives row recycling and is what
            // onRight1Click reads; notifyDataSetChanged redraws the tick.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User currentUser = (User) adapter.getItem(position);
                currentUser.isSelect = !currentUser.isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 点击完成
    @Override
    public void onRight1Click() {
        // Local lists shadow the fields; users are collected in displayed (sorted) order, so index
        // i of the id list and of the name list always describe the same person.
        super.onRight1Click();

        List<String> selectUserIdList = new ArrayList<String>();
        List<String> selectUserNameList = new ArrayList<String>();

        for (int i = 0; i < SourceDateList.size(); i++) {
            User user = SourceDateList.get(i);
            if (user.isSelect == true) {
                selectUserIdList.add(user.user_id);
                selectUserNameList.add(user.name);
            }
        }

        // With nothing selected the prompt is shown and the screen stays open.
        if (selectUserIdList.size() == 0) {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.select_people));
            return;
        } else {
            Intent intent = new Intent();
            // Keys match those read in fetchIntent, so a caller can pass this result back in to
            // preselect the same people next time.
            intent.putExtra("selectUserIdList", (Serializable) selectUserIdList);
            intent.putExtra("selectUserNameList", (Serializable) selectUserNameList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Also run again from onReloadClick; project_group_id comes from shared preferences,
     * defaulting to an empty string.
     */
    private void getDatas() {
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        params.addQueryStringParameter("project_group_id", project_group_id);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                loadNonet();
                ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // "msg" carries the payload as a JSON string, which is parsed again into
                    // RequestResult below.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", msg);
                    loadSuccess();
                    if (Integer.parseInt(errcode) == 200) {
                        requestResult = JsonUtils.ToGson(msg, RequestResult.class);

                        // The admin arrives separately from users; it is copied into a User and
                        // appended, creating the list when the response has none, and the later
                        // sort places it by its letter.
                        if (requestResult.admin != null) {
                            if (requestResult.users == null) {
                                requestResult.users = new ArrayList<>();
                            }
                            User user = new User();
                            user.user_id = requestResult.admin.user_id;
                            user.user_pic = requestResult.admin.user_pic;
                            user.name = requestResult.admin.name;
                            requestResult.users.add(user);
                        }
                        //删除当前用户
                        UserResult.User currentUser = Util.getCurrentUser(context).user;

                        if (requestResult.users != null && requestResult.users.size() > 0) {
                            for (int i = 0; i < requestResult.users.size(); i++) {
                                User user = requestResult.users.get(i);
                                if (user.user_id.equals(currentUser.user_id)) {
                                    requestResult.users.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }

                        // The list can be empty here even after a 200 reply, e.g. a group whose
                        // only member is the admin who is also the current user.
                        if (requestResult.users != null && requestResult.users.size() > 0) {
                            initPage();
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }

            }
        });
    }

    /**
     * Only reached with a non-empty users list; the confirm button text is set here, after data
     * has loaded.
     */
    private void initPage() {
        setRight1Text(getString(R.string.ok));
        SourceDateList = requestResult.users;

        // Preselection matches ids by String equality; names passed in are not consulted.
        if (selectUserIdList != null && selectUserIdList.size() > 0) {
            for (int i = 0; i < SourceDateList.size(); i++) {
                User user = SourceDateList.get(i);
                if (selectUserIdList.contains(user.user_id)) {
                    user.isSelect = true;
                }
            }
        }


        //给每个人设置拼音
        for (User user : SourceDateList) {
            // Only the first character of the spelling is kept and upper-cased; a Latin letter
            // becomes the key and anything else (digit, symbol) becomes "#".
            String pinyin = characterParser.getSelling(user.name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                user.sortLetters = sortString.toUpperCase();
            } else {
                user.sortLetters = "#";
            }
        }

        // Collections.sort is stable, so people sharing a letter keep the order the server
        // returned.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(context, SourceDateList);
        lv_common.setAdapter(adapter);
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    /**
     * Gson target for the payload: the member list plus a single admin object.
     */
    static class RequestResult implements Serializable {
        public List<User> users;
        public Admin admin;

        class Admin implements Serializable {
            public String user_id;
            public String name;
            public String user_pic;
            public String sortLetters;//显示数据拼音的首字母
        }
    }

    /**
     * Equal keys compare as 0, "@" always sorts first, "#" always sorts last, and other keys use
     * String order; e.g. "#" vs "A" returns 1, so A comes first even though '#' (35) is below 'A'
     * (65) in plain char order.
     */
    class PinyinComparator implements Comparator<User> {

        public int compare(User o1, User o2) {
            if (o1.sortLetters.equals(o2.sortLetters)) {
                return 0;
            } else if (o1.sortLetters.equals("@")
                    || o2.sortLetters.equals("#")) {
                return -1;
            } else if (o1.sortLetters.equals("#")
                    || o2.sortLetters.equals("@")) {
                return 1;
            } else {
                return o1.sortLetters.compareTo(o2.sortLetters);
            }
        }

    }

    /**
     * Sections are identified by the char code of each row's sortLetters, which lets the sidebar
     * and the header logic share getPositionForSection.
     */
    class SortAdapter extends BaseListAdapter<User> implements SectionIndexer {

        public SortAdapter(Context context, List<User> list) {
            super(context, list);
        }

        /**
         * Replaces the backing list and redraws the rows.
         */
        public void updateListView(List<User> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder tags; a letter header shows only on the first row
         * of its group, e.g. keys A, A, B show headers at positions 0 and 2.
         */
        public View getItemView(final int position, View view, ViewGroup parent) {
            final User mContent = list.get(position);
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.base_item_select_person_index, null);
                viewHolder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.civ = (CircleImageView) view.findViewById(R.id.civ);
                viewHolder.iv_select = (ImageView) view.findViewById(R.id.iv_select);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 根据position获取分类的首字母的Char ascii值
            final int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tv_catalog.setVisibility(View.VISIBLE);
                viewHolder.tv_catalog.setText(mContent.sortLetters);
            } else {
                viewHolder.tv_catalog.setVisibility(View.GONE);
            }
            viewHolder.tv_name.setText(this.list.get(position).name);
            // Missing or failing avatars fall back to the placeholder configured in initDatas.
            bitmapUtils.display(viewHolder.civ, this.list.get(position).user_pic);

            final User user = list.get(position);
            // The selected state, rather than a drawable swap, drives iv_select's look, so the
            // layout's state-based drawable decides what is shown.
            if (user.isSelect == true) {
                viewHolder.iv_select.setSelected(true);
            } else {
                viewHolder.iv_select.setSelected(false);
            }

            return view;

        }

        final class ViewHolder {
            private TextView tv_catalog;//首字母
            private TextView tv_name;//姓名
            private CircleImageView civ;
            private ImageView iv_select;
        }

        public Object[] getSections() {
            return null;
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 。
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).sortLetters;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值 。
         */
        public int getSectionForPosition(int position) {
            // No upper-casing here; keys are already upper case or "#" from initPage.
            return list.get(position).sortLetters.charAt(0);
        }

        /**
         * 提取英文的首字母，非英文字母用#代替。
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

    }

    /**
     * Serializable for intent use; isSelect starts false and changes only through preselection in
     * initPage or row taps.
     */
    class User implements Serializable {
        public String user_id;
        public String name;
        public String user_pic;
        public String sortLetters;//显示数据拼音的首字母


        public boolean isSelect = false;//是否被选择
    }

}
