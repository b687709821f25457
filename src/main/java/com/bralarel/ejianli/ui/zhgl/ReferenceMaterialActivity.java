/*
 * Browses a two-level tree of reference material for the current project and opens file entries in
 * the PDF screen. getData sends a GET with the project group id, the current level and, once set,
 * the parent reference id; each non-empty reply is stored in datas at index level - 1 and shown.
 * Tapping a top-level row raises the level, remembers its id and fetches its children, while at
 * level 2 a row with a url opens BasePDFActivity. The left button steps back using the stored list
 * without a new request. Failed or empty replies undo the level increase.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePDFActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参考资料
 */

public class ReferenceMaterialActivity extends BaseActivity {
    private XListView xlv_base;
    private MyAdapter adapter;
    private String project_group_id;
    /**
     * Acts as a stack of loaded lists, one per level, trimmed in getData so its size matches the
     * level just loaded.
     */
    private List<References> datas = new ArrayList<>();
    /**
     * Starts at 1 and only moves between 1 and 2 in this screen.
     */
    private int level = 1;
    /**
     * Set when a top-level row is tapped and kept afterwards, so later requests, including level-1
     * refreshes, still send it.
     */
    private String parent_reference_id;
    private TextView textView;

    /**
     * fetchIntent must run before getData so project_group_id is set, and bindView before it so
     * the callbacks find xlv_base.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindView();
        initData();
        getData();
        bindLinstener();
    }

    /**
     * Leaving level 2 reuses the cached top-level list instead of fetching it again.
     */
    @Override
    public void onLeftClick() {
        if (level > 1) {
            level--;
            UtilLog.e("TAG", "level=" + level);
            // After stepping back to level 1 this reads index 0, the last top-level list loaded.
            adapter = new MyAdapter(context, datas.get(level - 1).references);
            xlv_base.setAdapter(adapter);
        } else {
            UtilLog.e("TAG", "finish");
            finish();
        }
    }

    private void bindLinstener() {
        xlv_base.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the top level.
                level = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                References.Reference reference = (References.Reference) parent.getItemAtPosition(position);
                UtilLog.e("TAG", reference.toString());
                // The level is raised before the request so it asks for level 2; getData rolls it
                // back if the reply fails or is empty.
                if (level == 1) {
                    level++;
                    parent_reference_id = "" + reference.reference_id;
                    getData();
                } else if (level == 2) {
                    // Level-2 rows without a url do nothing when tapped.
                    if (!StringUtil.isNullOrEmpty(reference.url)) {
                        Intent intent = new Intent(context, BasePDFActivity.class);
                        intent.putExtra("url_path", reference.url);
                        intent.putExtra("pdf_name", reference.name);
                        UtilLog.e("TAG", "url=" + reference.url + "pdf_name=" + reference.name);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void initData() {

        setBaseTitle(context.getString(R.string.reference_material));
        setLeftVisible(View.VISIBLE);
    }

    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        if (!StringUtil.isNullOrEmpty(parent_reference_id)) {
            params.addQueryStringParameter("parent_reference_id", parent_reference_id);

        }
        params.addQueryStringParameter("level", "" + level);
        UtilLog.e("TAG", "project_group_id=" + project_group_id + " parent_reference_id=" + parent_reference_id
                + " level=" + level);
        String url = ConstantUtils.getReferences;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                xlv_base.stopRefresh();
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            References references = JsonUtils.ToGson(msg, References.class);
                            if (references != null && references.references.size() > 0) {
                                // Drops any lists at or above the new level before pushing, e.g. a
                                // level-1 refresh with two lists stored removes both then adds
                                // one, while a first move to level 2 removes nothing.
                                while (datas.size() >= level) {
                                    datas.remove(datas.size() - 1);
                                }
                                datas.add(references);
                                adapter = new MyAdapter(context, references.references);
                                xlv_base.setAdapter(adapter);
                                xlv_base.setPullLoadFinish();
                            } else {
                                // An empty reply keeps whatever list was already on screen and
                                // steps the level back.
                                loadNoData();
                                if (level > 1) level--;
                            }
                        } else {
                            loadNoData();
                            if (level > 1) level--;
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        if (level > 1) level--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure also undoes a pending level increase.
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                if (level > 1) level--;
            }
        });
    }


    /**
     * The holder field is shared between rows; each recycled row gets its own holder back from its
     * tag before binding.
     */
    class MyAdapter extends BaseListAdapter<References.Reference> {
        ViewHolder viewHolder = null;

        public MyAdapter(Context context, List<References.Reference> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_reference_material, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }

            References.Reference reference = (References.Reference) getItem(position);
            viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.tv_name.setText(reference.name);
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_name;
    }

    /**
     * The empty view is shown by ListView whenever the adapter has no rows.
     */
    private void bindView() {
        textView = (TextView) findViewById(R.id.tv_no_data_base_xlistview);
        xlv_base = (XListView) findViewById(R.id.xlv_base);
        xlv_base.setEmptyView(textView);

    }

    /**
     * Despite the name, the group id comes from the current project through Util, not from the
     * intent.
     */
    private void fetchIntent() {
        project_group_id = Util.getCurrentProject(context).project_group_id;
    }


    /**
     * Gson target for the payload: Reference fields are filled by matching JSON names, and url
     * marks an entry that can be opened as a PDF.
     */
    class References {
        @Override
        public String toString() {
            return "References{" +
                    "references=" + references +
                    '}';
        }

        List<Reference> references;


        class Reference {
            private int reference_id;
            private String name;
            private String url;
            private int is_file;
            private int level;
            private int parent_reference_id;
            private int system;

            @Override
            public String toString() {
                return "Reference{" +
                        "reference_id=" + reference_id +
                        ", name='" + name + '\'' +
                        ", url='" + url + '\'' +
                        ", is_file=" + is_file +
                        ", level=" + level +
                        ", parent_reference_id=" + parent_reference_id +
                        '}';
            }
        }
    }


}
