/*
 * Shows the members of the project group whose id is stored in SpUtils, and lets an administrator
 * add, delete or hand over people. onCreate binds the views and listeners, prepares the helpers,
 * then calls getDatas, which fetches the group's admin and users with a GET request. On success,
 * initPage sets pageType by comparing the stored user_id with the admin's id, gives each user a
 * first letter from the pinyin of their name, sorts them with PinyinComparator and builds fresh
 * adapters. The adapters read pageType when they build rows, so it must be set before they are
 * created. Each sub-activity that returns RESULT_OK, and each successful delete, reloads through
 * getDatas.
 */
package com.bralarel.ejianli.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.utils.CharacterParser;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.BasePopWindow;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.SideBar;
import com.bralarel.ejianli.view.SwipeItemLayout;
import com.bralarel.ejianli.view.SwipeListView;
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
 * 工程人员
 */
public class ProjectPersonnelActivity extends BaseActivity {
    /**
     * Loads avatars for both adapters; its default and failure images are set in initDatas.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Latest parsed server payload, replaced on each successful getDatas and read by initPage and
     * nowhere else.
     */
    private RequestResult requestResult;
    private final int PAGE_ADMINISTRATOR = 0;//管理员页面
    private final int PAGE_COMMON_USER = 1;//普通用户页面
    /**
     * Starts at 0, which equals PAGE_ADMINISTRATOR, until initPage sets it from the response; the
     * adapters branch on it for row layout and for the swipe action.
     */
    private int pageType = 0;//页面类型
    /**
     * Shown when the group has no ordinary users, even if the admin section is visible.
     */
    private LinearLayout ll_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before bindListeners and initDatas use them, and initDatas must run
        // before getDatas, because initPage needs characterParser, pinyinComparator and
        // bitmapUtils.
        setViewTitleAndLoad(R.layout.activity_project_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();

    }


    private void fetchIntent() {
        // The intent is read, but no extras are taken from it.
        Intent intent = getIntent();

    }

    /**
     * 绑定控件
     */
    private SwipeListView slv_administrator;//管理者的

    /**
     * Holds the sorted ordinary users; the side bar scrolls this list, not the admin list.
     */
    private SwipeListView lv_common;//普通用户
    /**
     * Handed to the side bar in initDatas through setTextView.
     */
    private TextView tv_dialog;
    private SideBar sidebar;

    private LinearLayout ll_administrator;

    private void bindViews() {
        slv_administrator = (SwipeListView) findViewById(R.id.slv_administrator);
        lv_common = (SwipeListView) findViewById(R.id.lv_common);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);

        ll_administrator = (LinearLayout) findViewById(R.id.ll_administrator);
        ll_no_data=(LinearLayout)findViewById(R.id.ll_no_data);
    }

    /**
     * 加载数据
     */
    private CharacterParser characterParser;
    /**
     * When the response has users, this is the same list object as requestResult.users, sorted in
     * place.
     */
    private List<RequestResult.User> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Created anew by initPage on each successful load; the side bar listener asks it for letter
     * positions.
     */
    private SortAdapter adapter;

    private void initDatas() {
        ll_no_data.setVisibility(View.GONE);
        setBaseTitle(getString(R.string.project_personnel));
        // Turns names into pinyin so that Chinese names get an A to Z sort letter.
        characterParser = CharacterParser.getInstance();
        // 根据a-z进行排序源数据
        pinyinComparator = new PinyinComparator();
        // The side bar shows the letter being touched in tv_dialog.
        sidebar.setTextView(tv_dialog);


        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);//设置默认加载的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);//设置失败的图片
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {

        sidebar.setOnTouchingLetterChangedListener(new SideBar
                .OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is used as the section, and the result is the
                // first row whose sort letter matches. For rows sorted as A, B, M, touching "M"
                // gives 2; a letter with no rows gives -1, and the list stays where it was.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_common.setSelection(position);
                }
            }
        });

        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // A first, non-repeated Back press goes through onBackPressed, which finishes the
            // activity; the event is still passed on to super afterwards.
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set once a handover returns RESULT_OK and never cleared, so the caller gets RESULT_OK from
     * then on.
     */
    private boolean isHandOverSuccess = false;

    @Override
    public void onBackPressed() {

        if (isHandOverSuccess == true) {
            // Without a successful handover, no result is set before finishing.
            setResult(RESULT_OK);
        }


        ProjectPersonnelActivity.this.finish();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // The text list and listenerList are parallel: entry 0 ("from address book") pairs with
        // the first listener and entry 1 ("from project") with the second, so both lists must be
        // kept in the same order.
        List<String> list = new ArrayList<String>();
        final List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        list.add(getString(R.string.from_address_book));
        list.add(getString(R.string.from_project));
        //从通讯录里面添加
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProjectAddFromAddressBookActivity.class);
                // On RESULT_OK, onActivityResult reloads the member list.
                startActivityForResult(intent, TO_ADD_PERSON_FROM_ADDRESS_BOOK);
            }
        });
        //从工程添加按钮被点击
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProjectAddPersonnelActivity.class);
                startActivityForResult(intent, TO_ADD_PERSON_FROM_PROJECT);
            }
        });
        BasePopWindow pw = new BasePopWindow(context, list, null, listenerList, 3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_change_pw));
        // Anchored to the right title icon, which initPage gives an image only for the admin.
        pw.showPopupWindow(findViewById(R.id.iv_base_right1));
    }


    //被添加的人员来自于项目成员
    private final int TO_ADD_PERSON_FROM_PROJECT = 0;
    //被添加人员来自于通讯录
    private final int TO_ADD_PERSON_FROM_ADDRESS_BOOK = 1;

    /**
     * The three request codes differ (0, 1, 2) so that onActivityResult can tell which screen
     * returned.
     */
    private final int TO_HAND_OVER_PERSON = 2;//移交工程

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three screens reload the list on RESULT_OK; any other result code is ignored.
        if (requestCode == TO_ADD_PERSON_FROM_PROJECT && resultCode == RESULT_OK) {

            getDatas();
        } else if (requestCode == TO_ADD_PERSON_FROM_ADDRESS_BOOK && resultCode == RESULT_OK) {
            getDatas();
        } else if (requestCode == TO_HAND_OVER_PERSON && resultCode == RESULT_OK) {
            // The flag is set before the reload, so a later Back reports the handover to the
            // caller.
            isHandOverSuccess = true;
            getDatas();
        }
    }


    /**
     * 获得数据
     */
    private void getDatas() {
        // Shows the loading state; each callback path below replaces it with content, the
        // no-network page or the no-data page.
        loadStart();//加载数据中

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);

        // The group id comes from shared preferences; the default empty string is sent unchanged.
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        // A cache expiry of 0 keeps xUtils from answering this GET from its cache, so reloads
        // after add, delete or handover show the server's current state.
        http.configCurrentHttpCacheExpiry(0L); //设置缓存
        params.addQueryStringParameter("project_group_id", project_group_id);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params, new RequestCallBack<String>() {


            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failure shows the no-network page; its reload button comes back here
                // through onReloadClick.
                loadNonet();//请求错误，显示网络问题页面

                ToastUtils.shortgmsg(context,
                        context.getResources().getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Both "errcode" and "msg" must be present; a missing key raises
                    // JSONException, which also ends on the no-network page.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    UtilLog.e("tag", msg);
                    loadSuccess();//加载数据完成，隐藏正在加载页面
                    // 200 means success, and "msg" then holds the payload JSON that Gson maps onto
                    // RequestResult. Any other code shows the no-network page and a toast for that
                    // code.
                    if (Integer.parseInt(errcode) == 200) {
                        requestResult = JsonUtils.ToGson(msg, RequestResult.class);
                        // The page is built if there is at least one user or an admin; a response
                        // with neither shows the no-data page.
                        if ((requestResult.users != null && requestResult.users.size() > 0)
                                || requestResult.admin != null) {
                            initPage();//初始化页面
                        } else {
                            //没有数据
                            loadNoData();
                        }


                    } else {
                        loadNonet();//请求错误，显示网络问题页面

                        ToastUtils.shortErrorMsg(context, errcode);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();//请求错误，显示网络问题页面
                }
            }

        });
    }

    /**
     * 数据加载成功时，初始化页面
     */
    private void initPage() {
        // No admin hides the admin section entirely.
        if (requestResult.admin == null) {
            ll_administrator.setVisibility(View.GONE);
        } else {
            ll_administrator.setVisibility(View.VISIBLE);
            //管理员的名单
            List<RequestResult.Admin> adminList = new ArrayList<>();
            // The single admin is wrapped in a one-item list so that a list adapter can show it.
            adminList.add(requestResult.admin);
            slv_administrator.setAdapter(new AdminAdapter(context, adminList));
        }

        String userId = SpUtils.getInstance(context).getString("user_id", "");
        // The viewer is treated as admin only when the stored user_id equals the admin's user_id;
        // this decides both the add icon and the swipe actions on rows.
        if (requestResult.admin != null && userId.equals(requestResult.admin.user_id)) {
            //如果自己是管理员，显示添加人员
            pageType = PAGE_ADMINISTRATOR;//显示管理者的页面
            setRight1ResouceId(R.drawable.add_change_task);
        } else {
            pageType = PAGE_COMMON_USER;
            // Resource 0 is passed when the viewer is not the admin.
            setRight1ResouceId(0);
        }


        if(requestResult.users!=null&&requestResult.users.size()>0){
            //普通用户的名单
            for (RequestResult.User user : requestResult.users) {
                // The sort letter is the upper-cased first character of the name's pinyin, so
                // getSelling is expected to return a non-empty string. For example, a name whose
                // pinyin is "zhangsan" gives "Z", and one starting with a digit gives "#".
                String pinyin = characterParser.getSelling(user.name);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    user.sortLetters = sortString.toUpperCase();
                } else {
                    user.sortLetters = "#";
                }
            }
            ll_no_data.setVisibility(View.GONE);
        }else{
            ll_no_data.setVisibility(View.VISIBLE);
        }

        // 只有管理员时普通用户列表可能为空
        SourceDateList = requestResult.users != null ? requestResult.users : new ArrayList<RequestResult.User>();
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        // A fresh adapter is built on each load, so its rows are created again with the current
        // pageType.
        adapter = new SortAdapter(context, SourceDateList);
        lv_common.setAdapter(adapter);
    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }


    /**
     * 为ListView填充数据
     */
    class SortAdapter extends BaseListAdapter<RequestResult.User>
            implements SectionIndexer {


        public SortAdapter(Context context, List<RequestResult.User> list) {
            super(context, list);
        }

        /**
         * Replaces the backing list and redraws it; the new list must already be sorted and carry
         * sortLetters, or the section headers break.
         */
        public void updateListView(List<RequestResult.User> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            // mContent and user, below, are the same element at this position.
            final RequestResult.User mContent = list.get(position);
            //获得滑动出来的左右的布局
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                final View leftView;
                //如果是作为管理员
                if (pageType == PAGE_ADMINISTRATOR) {
                    leftView = inflater.inflate(R.layout.item_project_personnel, null);
                    //滑动出来的左右的布局
                    View rightView = inflater.inflate(R.layout.item_project_personnel_right, null);
                    convertView = new SwipeItemLayout(leftView, rightView, null, null);
                    viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.civ = (CircleImageView) convertView.findViewById(R.id.civ);
                    viewHolder.tv_right_operte = (TextView) convertView.findViewById(R.id.tv_right_operte);
                    convertView.setTag(viewHolder);
                } else {
                    leftView = inflater.inflate(R.layout.item_project_personnel, null);
                    View rightView = inflater.inflate(R.layout.item_project_personnel_right, null);
                    // In this branch only the plain row becomes convertView; leftView and
                    // rightView are not attached to it.
                    convertView = inflater.inflate(R.layout.item_project_personnel, null);
                    viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.civ = (CircleImageView) convertView.findViewById(R.id.civ);
                    convertView.setTag(viewHolder);
                }


            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            RequestResult.User user = list.get(position);
            if (pageType == PAGE_ADMINISTRATOR) {
                viewHolder.tv_right_operte.setText(getString(R.string.delete));
                // The listener is set again on each bind, so a recycled row deletes the user it
                // currently shows.
                viewHolder.tv_right_operte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(user);
                    }
                });
            }
            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // A header appears only on the first row of each letter group. For sorted letters
                // A, A, B, rows 0 and 2 show "A" and "B", and row 1 hides its header.
                viewHolder.tv_catalog.setVisibility(View.VISIBLE);
                viewHolder.tv_catalog.setText(mContent.sortLetters);
            } else {
                viewHolder.tv_catalog.setVisibility(View.GONE);
            }

            viewHolder.tv_name.setText(list.get(position).name);
            // The avatar URL is loaded by bitmapUtils, which shows the default people image while
            // loading and on failure.
            bitmapUtils.display(viewHolder.civ, list.get(position).user_pic);//显示网络图片

            return convertView;
        }

        //用作是否隐藏和显示名字首字母
        class ViewHolder {
            private TextView tv_catalog;
            private TextView tv_name;
            private CircleImageView civ;
            private TextView tv_right_operte;
        }


        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the row's first sort letter, which getPositionForSection
            // compares against.
            return list.get(position).sortLetters.charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan from the top, so it finds the first row of a group only because the list
            // is sorted. Letters are upper-cased before the comparison, and -1 means that no row
            // has the letter.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).sortLetters;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section array is provided; the side bar navigates through getPositionForSection
            // instead.
            return null;
        }

        //提取英文的首字母，非英文字母用#代替。
        private String getAlpha(String str) {
            // Trims the string, upper-cases its first character, and keeps it only if it is A to
            // Z. For example, " li" gives "L" and "张" gives "#". An empty or blank string throws
            // StringIndexOutOfBoundsException.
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
     * Shows the single admin row, built the same way as SortAdapter's rows, with a handover action
     * in place of delete and no letter header.
     */
    class AdminAdapter extends BaseListAdapter<RequestResult.Admin> {

        public AdminAdapter(Context context, List<RequestResult.Admin> list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            final RequestResult.Admin admin = list.get(position);
            //获得滑动出来的左右的布局
            ViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ViewHolder();

                final View leftView;
                //如果是作为管理员
                if (pageType == PAGE_ADMINISTRATOR) {
                    leftView = inflater.inflate(R.layout.item_project_personnel, null);
                    //滑动出来的左右的布局
                    View rightView = inflater.inflate(R.layout.item_project_personnel_right, null);
                    convertView = new SwipeItemLayout(leftView, rightView, null, null);
                    viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.civ = (CircleImageView) convertView.findViewById(R.id.civ);
                    viewHolder.tv_right_operte = (TextView) convertView.findViewById(R.id.tv_right_operte);
                    convertView.setTag(viewHolder);
                } else {
                    convertView = inflater.inflate(R.layout.item_project_personnel, null);
                    viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    viewHolder.civ = (CircleImageView) convertView.findViewById(R.id.civ);
                    convertView.setTag(viewHolder);
                }


            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // Admin rows never show a letter header.
            viewHolder.tv_catalog.setVisibility(View.GONE);
            if (pageType == PAGE_ADMINISTRATOR) {
                viewHolder.tv_right_operte.setText(getString(R.string.hand_over));
                viewHolder.tv_right_operte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProjectHandOverActivity.class);
                        // A RESULT_OK from the handover screen sets isHandOverSuccess and reloads
                        // the list.
                        startActivityForResult(intent, TO_HAND_OVER_PERSON);
                    }
                });
            }
            viewHolder.tv_name.setText(list.get(position).name);
            bitmapUtils.display(viewHolder.civ, list.get(position).user_pic);

            return convertView;
        }

        //用作是否隐藏和显示名字首字母
        class ViewHolder {
            private TextView tv_catalog;
            private TextView tv_name;
            private CircleImageView civ;
            private TextView tv_right_operte;
        }
    }

    /**
     * 按首字母排序，"@"在前，"#"在后
     */
    class PinyinComparator implements Comparator<RequestResult.User> {

        @Override
        public int compare(RequestResult.User o1, RequestResult.User o2) {
            // Equal letters tie, "@" sorts before all others and "#" after all others, and the
            // rest compare as strings. For example, "#" against "A" returns 1 and "A" against "#"
            // returns -1, so the two orders agree.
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
     * 显示删除的对话框
     */
    private void showDeleteDialog(final RequestResult.User user) {

        // The dialog is shown first; its window is then resized and given the custom delete
        // layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int screenWidth = wm.getDefaultDisplay().getWidth();// 屏幕宽（像素，如：480px）

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The width is the screen width minus a 60dp margin, converted to pixels by Util.dip2px.
        params.width = screenWidth - Util.dip2px(context, 60);// 设置宽度
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_project_personnel_delete);
        TextView tv_delte = (TextView) window.findViewById(R.id.tv_delte);

        TextView tv_close = (TextView) window.findViewById(R.id.tv_close);

        tv_delte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The confirm dialog is dismissed before deletePerson shows its own progress
                // dialog.
                deletePerson(user);

            }
        });


        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 删除人员
     */
    private void deletePerson(final RequestResult.User user) {

        // Shown while the DELETE request runs and dismissed in both the failure and the success
        // callback.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();

        Util.putRequestParamsHeader(context, params);

        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        // The server identifies the member by user_id and group by project_group_id, both sent as
        // query parameters.
        params.addQueryStringParameter("user_id", user.user_id);
        params.addQueryStringParameter("project_group_id", project_group_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.DELETE, ConstantUtils.removeProjectUser, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // After a successful delete, getDatas starts a fresh load and rebuilds the lists
                // without the removed user.
                loadSuccess();//加载数据完成，隐藏正在加载页面
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", msg);
                    // Here errcode is compared as the string "200", whereas getDatas parses it as
                    // an int.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, getString(R.string.successfully_delete));
                        getDatas();

                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }

                } catch (Exception e1) {
                    // A response that fails to parse is only logged; the user sees no toast.
                    e1.printStackTrace();
                }

            }
        });

    }


    /**
     * The target type Gson fills from "msg"; the field names must match the JSON keys admin,
     * users, name, user_id and user_pic.
     */
    class RequestResult implements Serializable {

        public Admin admin;
        public List<User> users;

        class Admin implements Serializable {
            public String name;
            public String sortLetters;
            public String user_id;
            public String user_pic;

        }

        class User implements Serializable {
            public String name;
            /**
             * Filled on the client by initPage from the pinyin of name; PinyinComparator and the
             * section lookups read it.
             */
            public String sortLetters;
            public String user_id;
            public String user_pic;

        }


    }
}
