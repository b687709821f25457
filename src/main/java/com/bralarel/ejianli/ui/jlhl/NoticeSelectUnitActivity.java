/*
 * Lets the user mark project units as notice receivers or copy recipients, then returns the
 * choice. onCreate reads the project id, the mode and the previously chosen id lists from extras,
 * and then loads the units with a GET. Taps edit sendIds and copyIds in place and redraw the list,
 * and the right title button packs both lists back into comma-separated ids and names. UnitAdapter
 * draws its ticks straight from the list the current mode edits, so each change shows after
 * notifyDataSetChanged.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.GetAttendanceProjectGroupUnits;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通知的接收单位（isFromSend 为 true，只选一个）或抄送单位（可选多个）。
 * 一个单位不能既是接收单位又是抄送单位；返回时四个值都以逗号分隔带回。
 */
public class NoticeSelectUnitActivity extends BaseActivity {

    private ListView lv;
    /**
     * Null until a successful load; join relies on this to tell whether names can be looked up.
     */
    private List<GetAttendanceProjectGroupUnits.Unit> units;
    private UnitAdapter adapter;
    private String projectid;
    private boolean isFromSend;
    /**
     * Mutable id lists seeded from the incoming extras. Both are edited in either mode, because
     * choosing a unit for one role removes it from the other.
     */
    private List<String> sendIds;
    private List<String> copyIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_notice_select_unit);
        Intent intent = getIntent();
        projectid = intent.getStringExtra("projectid");
        // When the extra is missing, the screen defaults to the single-choice receiver mode.
        isFromSend = intent.getBooleanExtra("isFromSend", true);
        sendIds = split(intent.getStringExtra("sendToPersonIds"));
        copyIds = split(intent.getStringExtra("copyToPersonIds"));
        lv = (ListView) findViewById(R.id.lv_notice_select_unit);
        setBaseTitle(getString(isFromSend ? R.string.select_receive_unit : R.string.select_copy_unit));
        setRight1Text(getString(R.string.done));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // units is non-null here because rows exist only after the adapter was set from
                // it.
                String unitId = units.get(position).unit_id;
                // Receiver mode is single choice. Tapping the current receiver clears it; tapping
                // another unit replaces it and drops that unit from the copy list.
                if (isFromSend) {
                    boolean selected = sendIds.contains(unitId);
                    sendIds.clear();
                    if (!selected) {
                        sendIds.add(unitId);
                        copyIds.remove(unitId);
                    }
                } else if (copyIds.contains(unitId)) {
                    copyIds.remove(unitId);
                } else {
                    copyIds.add(unitId);
                    sendIds.remove(unitId);
                }
                adapter.notifyDataSetChanged();
            }
        });
        getDatas();
    }

    /**
     * Splits a comma list, trimming each id and dropping blank entries. For example " 3, ,5" gives
     * [3, 5], and a string StringUtil counts as empty gives an empty mutable list.
     */
    private static List<String> split(String ids) {
        List<String> list = new ArrayList<String>();
        if (!StringUtil.isNullOrEmpty(ids)) {
            for (String id : Arrays.asList(ids.split(","))) {
                if (id.trim().length() > 0) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private void getDatas() {
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The project id travels as project_group_id.
        params.addQueryStringParameter("project_group_id", projectid);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getRelatedUnitsExceptMe, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        // msg holds JSON text, which is parsed a second time into the unit list.
                        units = JsonUtils.ToGson(msg, GetAttendanceProjectGroupUnits.class).units;
                        if (units != null && units.size() > 0) {
                            adapter = new UnitAdapter(context, units);
                            lv.setAdapter(adapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON falls back to the no-network state so the user can reload.
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent data = new Intent();
        // Ids and names are built from the same list with the same skip rule, so entries line up
        // position by position.
        data.putExtra("sendToPersonIds", join(sendIds, true));
        data.putExtra("sendToPersonNames", join(sendIds, false));
        data.putExtra("copyToPersonIds", join(copyIds, true));
        data.putExtra("copyToPersonNames", join(copyIds, false));
        setResult(RESULT_OK, data);
        finish();
    }

    /** 按单位 id 拼出 id 串或名称串；列表未加载时带回原值 */
    private String join(List<String> ids, boolean isId) {
        if (units == null) {
            // A reference comparison picks the extra's key; the only lists passed in are sendIds
            // and copyIds.
            String key = ids == sendIds ? "sendToPerson" : "copyToPerson";
            String old = getIntent().getStringExtra(key + (isId ? "Ids" : "Names"));
            return old == null ? "" : old;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            String name = null;
            // There is no break, so if several units share an id, the last one's name is used.
            for (GetAttendanceProjectGroupUnits.Unit unit : units) {
                if (id.equals(unit.unit_id)) {
                    name = unit.name;
                }
            }
            if (name != null) {
                // A comma is placed only between entries, so there is no leading or trailing
                // comma.
                sb.append(sb.length() > 0 ? "," : "").append(isId ? id : name);
            }
        }
        return sb.toString();
    }

    class UnitAdapter extends BaseListAdapter<GetAttendanceProjectGroupUnits.Unit> {

        public UnitAdapter(Context context, List<GetAttendanceProjectGroupUnits.Unit> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_select, null);
            }
            GetAttendanceProjectGroupUnits.Unit unit = list.get(position);
            // The tick reflects only the list the current mode edits; membership in the other list
            // is not shown.
            boolean selected = (isFromSend ? sendIds : copyIds).contains(unit.unit_id);
            ((ImageView) convertView.findViewById(R.id.iv_select_base_item_select))
                    .setImageResource(selected ? R.drawable.select : R.drawable.no_select);
            ((TextView) convertView.findViewById(R.id.tv_name_base_item_select)).setText(unit.name);
            return convertView;
        }
    }
}
