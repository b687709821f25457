/*
 * Drives the project home tab: it loads the user's project groups, picks a current project, then
 * fetches that project's unfinished-task counts and either its plan list or a paged list of design
 * files, and shows them all as typed rows in one RecyclerView. Requests chain through their
 * callbacks: getDatas leads to initCurrentProject, which calls getTaskData, whose success calls
 * getListData, which rebuilds or extends selectEntities and the adapter. Shared fields tie these
 * together: listType picks plans (1) or files, project_group_id scopes every request, pageIndex
 * tracks file paging, and newData decides whether the loading state is shown. Long presses on rows
 * open dialogs for assigning tasks or deleting a plan or file, and bottom popups store a key and
 * launch another installed app.
 */
package com.bralarel.ejianli.base.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.BasePdfMarkActivity;
import com.bralarel.R;
import com.bralarel.ejianli.MainActivity;
import com.bralarel.ejianli.bean.CadFileListBean;
import com.bralarel.ejianli.bean.JobTaskBean;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.SelectEntity;
import com.bralarel.ejianli.bean.SmFileListBean;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.ProjectCreateActivity;
import com.bralarel.ejianli.ui.ProjectDetailsActivity;
import com.bralarel.ejianli.ui.ProjectListActivity;
import com.bralarel.ejianli.ui.ProjectPersonnelActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueAboutActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueTaskListActivity;
import com.bralarel.ejianli.ui.projectpager.NewSmPlanActivity;
import com.bralarel.ejianli.ui.projectpager.PlanDetailActivity;
import com.bralarel.ejianli.ui.schedule.AssignSchedulePlanTaskActivity;
import com.bralarel.ejianli.ui.schedule.AssignScheduleTaskActivity;
import com.bralarel.ejianli.ui.schedule.BbsMainActivity;
import com.bralarel.ejianli.ui.schedule.ComparativeAnalysisActivity;
import com.bralarel.ejianli.ui.schedule.DeleteHistoryActivity;
import com.bralarel.ejianli.ui.schedule.ScheduleTaskDetailActivity;
import com.bralarel.ejianli.ui.triggeredalerts.TriggeredAlertsActivity;
import com.bralarel.ejianli.utils.CallBackValue;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页的项目模块
 */
public class ProjectPager extends BaseFragment implements OnFragmentRefreshListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * Header text showing the current project's name; tapping it opens the project details screen.
     */
    private TextView tv_title;
    /**
     * Tapping it opens the project list for a result, and the chosen project then becomes current
     * in onActivityResult.
     */
    private RelativeLayout rl_menu;
    private LinearLayout ll_all;
    /**
     * Which list fills the rows below the tabs: 1 means the plan list, any other value (the file
     * tab sets 2) means the paged design-file list. It is set to 1 on first load and again on
     * reload.
     */
    private int listType;
    /**
     * Shown only when the server returns no projects; hidden as soon as a current project is set.
     */
    private LinearLayout ll_no_project;
    private Button bt_create_project;
    // data
    private List<SelectEntity> selectEntities;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int TO_CREATE_PROJECT = 0;
    private final int TO_PROJECT_LIST = 1;
    private final int TO_PROJECT_HANDOVER = 2;
    // the 1st type
    private JobTaskBean jobTaskBean;
    /**
     * These type values double as RecyclerView view types: getItemViewType returns them unchanged
     * and onCreateViewHolder switches on them, so each must stay distinct.
     */
    private static final int PAGE_TITLE = 1;
    // the 2nd type
    private static final int CONTENT_TITLE = 2;
    // the 3rd type
    private static final int TYPE_PLAN = 3;
    /**
     * Latest plan list response; setPlanData turns its fileLists into TYPE_PLAN rows.
     */
    private SmFileListBean smFileListBean;
    // the 31st type
    private static final int TYPE_PLAN_TITLE = 31;

    // the 4th type
    private static final int TYPE_CAD = 4;
    /**
     * Latest page of design files; its flies become TYPE_CAD rows and its totalRecorder bounds
     * paging in onMoreAsked.
     */
    private CadFileListBean cadFileListBean;

    /**
     * Row type added in place of plan or file rows when a list comes back empty.
     */
    private static final int NO_DATA = 5;
    /**
     * Id of the current project, sent with every task, plan and file request; it comes from
     * preferences, from the first project, or from a project picked elsewhere.
     */
    private String project_group_id;
    /**
     * The project whose data is shown; its name fills the header and it is saved with
     * Util.saveProjectInfo whenever it changes.
     */
    private ProjectGroupResut.Project currentProject;
    private ImageView iv_right;
    /**
     * String flag for the loading state: when it is not "1", the next getTaskData or getListData
     * calls loadStart and sets it to "1", so one chain of requests shows the loading view only
     * once. Callers set it to "0" to force the loading view.
     */
    private String newData;
    /**
     * Adapter over selectEntities; setPlanData and setCADData replace it with a new instance each
     * time.
     */
    private AllTypeAdapter allTypeAdapter;
    private View view;
    /**
     * Projects from the last getDatas response, searched by initCurrentProject.
     */
    private List<ProjectGroupResut.Project> projectList = new ArrayList<ProjectGroupResut.Project>();
    private SuperRecyclerView super_recycler_view;
    /**
     * Number of the last requested design-file page. Callers set it to 0 before a fresh load
     * because getListData increments it before sending, so the first request asks for page 1.
     */
    private int pageIndex;
    /**
     * Page size for the design-file list; the project list request uses its own literal 20.
     */
    private int pageSize = 20;
    /**
     * The popup currently shown by showCadPop or showDesignPop; their click handlers dismiss it
     * through this field.
     */
    private PopupWindow pw;

    /**
     * Builds the view, wires listeners, puts placeholder rows in the adapter, then starts the load
     * chain on the plan tab. listType is set before getDatas so that the chain ends in the plan
     * request.
     */
    @Override
    public View initView() {
        // bindViews reads every view from the layout returned here, so this must run before it.
        view = createViewLoad(R.layout.fragment_home_project, R.id.rl_title, R.id.rl_content);
        bindViews();
        bindListeners();
        initDatas();
        listType = 1;
        getDatas();
        return view;
    }

    /**
     * binding views
     */
    private void bindViews() {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_no_project = (LinearLayout) view.findViewById(R.id.ll_no_project);
        bt_create_project = (Button) view.findViewById(R.id.bt_create_project);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
        rl_menu = (RelativeLayout) view.findViewById(R.id.rl_menu);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
    }

    /**
     * binding Listeners
     */
    private void bindListeners() {
        // SuperRecyclerView wraps a swipe-to-refresh layout: pulling down calls onRefresh and
        // reaching the end of the list calls onMoreAsked, both on this fragment.
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.setRefreshListener(ProjectPager.this);
        super_recycler_view.setOnMoreListener(ProjectPager.this);
        // Clicks on these views land in onClick below; ll_no_project has no case there, so only
        // the base class handler sees it.
        rl_menu.setOnClickListener(this);
        bt_create_project.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_no_project.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch then routes the header clicks.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title:
                Intent intent = new Intent(context, ProjectDetailsActivity.class);
                startActivity(intent);
                break;
            // The project list and personnel screens are started for a result, so onActivityResult
            // can switch the project or update its admin flag.
            case R.id.rl_menu:
                intent = new Intent(context, ProjectListActivity.class);
                startActivityForResult(intent, TO_PROJECT_LIST);
                break;
            case R.id.iv_right:
                intent = new Intent(context, ProjectPersonnelActivity.class);
                startActivityForResult(intent, TO_PROJECT_HANDOVER);
                break;
            case R.id.bt_create_project:
                intent = new Intent(context, ProjectCreateActivity.class);
                startActivityForResult(intent, TO_CREATE_PROJECT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the project list must carry a Project under "currentProject".
        if (requestCode == TO_CREATE_PROJECT && resultCode == Activity.RESULT_OK) {
            // A new project may change the list, so the whole chain restarts from getDatas.
            getDatas();
        } else if (requestCode == TO_PROJECT_LIST && resultCode == Activity.RESULT_OK) {
            // The chosen project becomes current: its id scopes later requests, it is saved for
            // the next start, and the header switches to it.
            currentProject = (ProjectGroupResut.Project) data.getSerializableExtra("currentProject");
            project_group_id = currentProject.project_group_id;
            Util.saveProjectInfo(context, currentProject);
            tv_title.setText(currentProject.name);
            ll_no_project.setVisibility(View.GONE);
            iv_right.setVisibility(View.VISIBLE);
            ((CallBackValue) activity).SendMessageValue(currentProject);
            // Setting newData to "0" makes getTaskData show the loading view while the new
            // project's data loads.
            newData = "0";
            // Both branches call getTaskData; on the file tab pageIndex is first reset to 0, so
            // the chain loads file page 1 of the new project instead of continuing after the old
            // project's last page.
            if (listType == 1) {
                getTaskData();
            } else {
                pageIndex = 0;
                getTaskData();
            }
        } else if (TO_PROJECT_HANDOVER == requestCode && resultCode == Activity.RESULT_OK) {
            // The handover result clears the local admin flag and saves it. The long-press checks
            // compare admin with 1, so afterwards this user gets the no-permission status on rows
            // they did not create.
            currentProject.admin = 0;
            Util.saveProjectInfo(context, currentProject);
            ((CallBackValue) activity).SendMessageValue(currentProject);
        }
    }

    /**
     * init data
     * 初始化数据
     */
    private void initDatas() {
        // The personnel button stays hidden until a current project is known.
        iv_right.setVisibility(View.GONE);
        selectEntities = new ArrayList<SelectEntity>();
        // The two fixed rows go in before any request finishes, so the header and tabs show at
        // once. The header row has no JobTaskBean yet, so its badges bind as hidden.
        SelectEntity pageTitleEntity = new SelectEntity();
        pageTitleEntity.setType(PAGE_TITLE);
        selectEntities.add(pageTitleEntity);
        SelectEntity contentTitleEntity = new SelectEntity();
        contentTitleEntity.setType(CONTENT_TITLE);
        selectEntities.add(contentTitleEntity);
        allTypeAdapter = new AllTypeAdapter();
        super_recycler_view.setAdapter(allTypeAdapter);
    }

    /**
     * 获得数据，如果刚加载的时候有数据，显示数据，没有数据显示提示
     */
    private void getDatas() {
        // loadStart shows the loading state; the success branch sets newData to "1" so the
        // follow-up getTaskData does not start it a second time.
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // A cache expiry of 0 keeps the HTTP utility from answering this GET with a cached
        // response; every request in this class sets it the same way.
        http.configCurrentHttpCacheExpiry(0);
        // Only page 1 with up to 20 projects is requested, so initCurrentProject looks for the
        // saved project only among these.
        params.addQueryStringParameter("key", "");
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "20");
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                ConstantUtils.getMyProjectGroups, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure shows the no-network state; onReloadClick, when the
                        // base class calls it, restarts this load.
                        loadNonet();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            // The body must hold errcode and msg, where msg is itself a JSON
                            // string that Gson parses. A JSONException is only printed, and the
                            // loading state is left as it was.
                            jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            UtilLog.e("tag", responseInfo.result);
                            if (Integer.parseInt(code) == 200) {
                                newData = "1";
                                String result = responseInfo.result;
                                Gson gson = new Gson();
                                ProjectGroupResut projectGroupResut = gson.fromJson(msg, ProjectGroupResut.class);
                                projectList = projectGroupResut.projects;
                                // With projects, initCurrentProject must run before the title is
                                // set, because it assigns currentProject and also starts
                                // getTaskData.
                                if (projectList != null && projectList.size() > 0) {
                                    initCurrentProject();
                                    tv_title.setText(currentProject.name);
                                    ll_no_project.setVisibility(View.GONE);
                                    iv_right.setVisibility(View.VISIBLE);
                                } else {
                                    // With no projects the loading state ends here, since no
                                    // further request follows, and the no-project panel offers the
                                    // create button.
                                    loadSuccess();
                                    ll_no_project.setVisibility(View.VISIBLE);
                                    iv_right.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-200 errcode is shown as a toast and the no-network state
                                // replaces the loading view.
                                ToastUtils.shortErrorMsg(context, code);
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化当前的项目
     */
    private void initCurrentProject() {
        // The saved id comes from preferences, with "" returned when none is stored.
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        // With a saved id, the list is searched for the matching project. If nothing matches and
        // no project was current before, the first project becomes current and is saved. Example:
        // the saved id is missing from the 20 returned projects and currentProject is null, so
        // projects[0] is used and its id replaces the saved one.
        if (!StringUtil.isNullOrEmpty((project_group_id))) {
            if (projectList != null) {
                for (int i = 0; i < projectList.size(); i++) {
                    ProjectGroupResut.Project project = projectList.get(i);
                    if (project_group_id.equals(project.project_group_id)) {
                        currentProject = project;
                        break;
                    }
                }
                if (currentProject == null) {
                    currentProject = projectList.get(0);
                    project_group_id = currentProject.project_group_id;
                    Util.saveProjectInfo(context, currentProject);
                }
            }
        } else {
            if (currentProject == null) {
                currentProject = projectList.get(0);
                project_group_id = currentProject.project_group_id;
                Util.saveProjectInfo(context, currentProject);
            }
        }
        // The chain continues with the task counts for project_group_id, whichever branch set it.
        getTaskData();
    }

    /**
     * get task data
     */
    private void getTaskData() {
        // Shows the loading view only when a caller has reset newData; within one chain the flag
        // then stays "1", so getListData does not show it again.
        if (!"1".equals(newData)) {
            loadStart();
            newData = "1";
        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                ConstantUtils.getSmTaskOfUnfinishCount, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            UtilLog.e("smFileListBean", responseInfo.result);
                            if (Integer.parseInt(code) == 200) {
                                // The counts are kept for the header row and the list for the
                                // current listType is fetched next; rows are rebuilt only when
                                // that second response arrives.
                                jobTaskBean = JsonUtils.ToGson(msg, JobTaskBean.class);
                                getListData();
                            } else {
                                ToastUtils.shortErrorMsg(context, code);
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * get file list data
     * 获得列表数据
     */
    private void getListData() {
        // Plan tab: the plan list is fetched whole, without paging, and replaces all rows.
        if (listType == 1) {
            if (!"1".equals(newData)) {
                loadStart();
                newData = "1";
            }
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            Util.putRequestParamsHeader(context, params);
            params.addQueryStringParameter("project_group_id", project_group_id);
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET,
                    ConstantUtils.getSmFileLists, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            ToastUtils.shortgmsg(context, getString(R.string.net_error));
                            loadNonet();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseInfo.result);
                                String code = jsonObject.getString("errcode");
                                String msg = jsonObject.getString("msg");
                                UtilLog.e("smFileListBean", responseInfo.result);
                                // Here loadSuccess runs only on errcode 200; any other code shows
                                // the no-network state.
                                if (Integer.parseInt(code) == 200) {
                                    loadSuccess();
                                    smFileListBean = JsonUtils.ToGson(msg, SmFileListBean.class);
                                    setPlanData();
                                } else {
                                    ToastUtils.shortErrorMsg(context, code);
                                    loadNonet();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // File tab: each call fetches the next page. pageIndex is increased before sending and
            // captured in requestPage, so each callback can tell whether it still answers the
            // latest request.
            if (!"1".equals(newData)) {
                loadStart();
                newData = "1";
            }
            pageIndex ++;
            final int requestPage = pageIndex;
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            Util.putRequestParamsHeader(context, params);
            params.addQueryStringParameter("project_group_id", project_group_id);
            // Page numbers sent to the server start at 1, because callers reset pageIndex to 0 and
            // it is increased above.
            params.addQueryStringParameter("pageIndex", "" + pageIndex);
            params.addQueryStringParameter("pageSize", "" + pageSize);
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET,
                    ConstantUtils.getDesignFiles, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // A failure for a superseded page is ignored, so it cannot roll back
                            // pageIndex or change the screen.
                            if (requestPage != pageIndex) {
                                return;
                            }
                            ToastUtils.shortgmsg(context, getString(R.string.net_error));
                            // A failed first page shows the no-network state; a failed later page
                            // undoes the increment so the next onMoreAsked asks for the same page.
                            // Example: the request for page 2 fails, pageIndex drops back to 1,
                            // and the next call sends 2 again.
                            if(pageIndex == 1){
                                loadNonet();
                            }else {
                                pageIndex --;
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A response for a page that is no longer the current request is dropped.
                            if (requestPage != pageIndex) {
                                return;
                            }
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseInfo.result);
                                String code = jsonObject.getString("errcode");
                                String msg = jsonObject.getString("msg");
                                UtilLog.e("cadFileListBean", responseInfo.result);
                                // Unlike the plan branch, loadSuccess runs before errcode is
                                // checked; a non-200 first page then switches to the no-network
                                // state below.
                                loadSuccess();
                                if (Integer.parseInt(code) == 200) {
                                    cadFileListBean = JsonUtils.ToGson(msg, CadFileListBean.class);
                                    // Page 1 rebuilds all rows from scratch and resets the
                                    // load-more flag; later pages are appended to the rows already
                                    // shown.
                                    if(pageIndex == 1){
                                        setCADData();
                                        super_recycler_view.setLoadingMore(false);
                                    }else {
                                        addCADData();
                                    }
                                } else {
                                    ToastUtils.shortErrorMsg(context, code);
                                    if(pageIndex == 1){
                                        loadNonet();
                                    }else {
                                        pageIndex --;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }



    }

    /**
     * set plan data
     * 设置方案的数据
     */
    private void setPlanData() {
        // A fresh list is built on each call, starting with the header row, which now carries
        // jobTaskBean, and the tab row.
        selectEntities = new ArrayList<SelectEntity>();
        SelectEntity pageTitleEntity = new SelectEntity();
        pageTitleEntity.setType(PAGE_TITLE);
        pageTitleEntity.setObject(jobTaskBean);
        selectEntities.add(pageTitleEntity);
        SelectEntity contentTitleEntity = new SelectEntity();
        contentTitleEntity.setType(CONTENT_TITLE);
        selectEntities.add(contentTitleEntity);
        // When plans exist, a plan-title row comes before one TYPE_PLAN row per file; a null bean,
        // a null list or an empty list yields a single NO_DATA row instead.
        if (smFileListBean != null && smFileListBean.fileLists != null && smFileListBean.fileLists.size() > 0) {
            SelectEntity planTitleEntity = new SelectEntity();
            planTitleEntity.setType(TYPE_PLAN_TITLE);
            selectEntities.add(planTitleEntity);
            for (int i = 0; i < smFileListBean.fileLists.size(); i++) {
                SelectEntity planEntity = new SelectEntity();
                planEntity.setType(TYPE_PLAN);
                planEntity.setObject(smFileListBean.fileLists.get(i));
                selectEntities.add(planEntity);
            }
        } else {
            SelectEntity noDataEntity = new SelectEntity();
            noDataEntity.setType(NO_DATA);
            selectEntities.add(noDataEntity);
        }
        // A new adapter is set rather than notifying the old one; both read the field
        // selectEntities, so the new list is what they show.
        allTypeAdapter = new AllTypeAdapter();
        super_recycler_view.setAdapter(allTypeAdapter);
    }

    /**
     * set cad data
     * 设置CAD的数据
     */
    private void setCADData() {
        // Same fixed rows as setPlanData, so switching tabs keeps the header and tabs in place.
        selectEntities = new ArrayList<SelectEntity>();
        SelectEntity pageTitleEntity = new SelectEntity();
        pageTitleEntity.setType(PAGE_TITLE);
        pageTitleEntity.setObject(jobTaskBean);
        selectEntities.add(pageTitleEntity);
        SelectEntity contentTitleEntity = new SelectEntity();
        contentTitleEntity.setType(CONTENT_TITLE);
        selectEntities.add(contentTitleEntity);
        // No title row comes before file rows, so with files every row after the two fixed ones is
        // a file; onMoreAsked relies on this when it subtracts 2 from the row count.
        if (cadFileListBean != null && cadFileListBean.flies != null && cadFileListBean.flies.size() > 0) {
            for (int i = 0; i < cadFileListBean.flies.size(); i++) {
                SelectEntity cadEntity = new SelectEntity();
                cadEntity.setType(TYPE_CAD);
                cadEntity.setObject(cadFileListBean.flies.get(i));
                selectEntities.add(cadEntity);
            }
        } else {
            SelectEntity noDataEntity = new SelectEntity();
            noDataEntity.setType(NO_DATA);
            selectEntities.add(noDataEntity);
        }
        allTypeAdapter = new AllTypeAdapter();
        super_recycler_view.setAdapter(allTypeAdapter);
    }

    /**
     * Appends one page of files to the existing rows and refreshes the current adapter. Only a 200
     * response on a page after the first leads here, and the page's flies list is expected to be
     * present.
     */
    private void addCADData(){
        for (int i = 0; i < cadFileListBean.flies.size(); i++) {
            SelectEntity cadEntity = new SelectEntity();
            cadEntity.setType(TYPE_CAD);
            cadEntity.setObject(cadFileListBean.flies.get(i));
            selectEntities.add(cadEntity);
        }
        allTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshFragment(List<Object> objectList) {
        // The first element must be the newly selected Project; the header and the saved project
        // are updated from it just as for a result from the project list.
        currentProject = (ProjectGroupResut.Project) objectList.get(0);
        project_group_id = currentProject.project_group_id;
        Util.saveProjectInfo(context, currentProject);
        tv_title.setText(currentProject.name);
        ll_no_project.setVisibility(View.GONE);
        iv_right.setVisibility(View.VISIBLE);
        // newData is set to "0" only after getTaskData has checked it, and the request is
        // asynchronous, so getTaskData does not see this reset and the loading state starts in
        // getListData.
        getTaskData();
        newData = "0";
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reruns the chain from the task counts of the current project; on the
        // file tab pageIndex goes back to 0 so page 1 replaces all rows. newData is left as it is,
        // so when it is "1" no loading view covers the list.
        if (listType == 1) {
            getTaskData();
        } else {
            pageIndex = 0;
            getTaskData();
        }
    }

    @Override
    public void onReloadClick() {
        // Reload returns to the plan tab and restarts from the project list.
        super.onReloadClick();
        listType = 1;
        getDatas();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The library's own load-more spinner is hidden each time more is asked for.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // Only the file list pages. The two fixed rows are subtracted from the row count: 22 rows
        // mean 20 files loaded, so with totalRecorder 45 the next page is requested, while with
        // totalRecorder 20 it is not. Before any file page has arrived cadFileListBean is null and
        // a request is made.
        if (listType != 1) {
            if (cadFileListBean == null || selectEntities.size() - 2 < cadFileListBean.totalRecorder) {
                getListData();
            }
        }
    }

    /**
     * show plan pop
     * @param fileListBean
     * @param status
     */
    private void showPop(final SmFileListBean.FileListBean fileListBean, final String status) {
        // The status decides the delete action: "1" deletes, "2" and "3" only show a message. The
        // adapter computes it from ownership, the admin flag and task_count.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown, which would otherwise override assign_dialog.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog window is widened to the full screen width.
        params.width = screenWidth;
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.assign_dialog);
        TextView tv_relevant_bbs = (TextView) window.findViewById(R.id.tv_relevant_bbs);
        TextView tv_relevant_task = (TextView) window.findViewById(R.id.tv_relevant_task);
        TextView tv_delete_plan = (TextView) window.findViewById(R.id.tv_delete_plan);
        View view_right = window.findViewById(R.id.view_right);
        // Each action starts its screen with the plan's file_id and file_name and then dismisses
        // the dialog.
        window.findViewById(R.id.tv_task_assign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AssignSchedulePlanTaskActivity.class);
                intent.putExtra("file_id", fileListBean.file_id);
                intent.putExtra("file_name", fileListBean.file_name);
                intent.putExtra("type", "1");
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        tv_relevant_bbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BbsMainActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("file_id", fileListBean.file_id);
                intent.putExtra("file_name", fileListBean.file_name);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        tv_relevant_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JobQueueAboutActivity.class);
                intent.putExtra("file_id", fileListBean.file_id);
                intent.putExtra("file_name", fileListBean.file_name);
                intent.putExtra("rang", "2");
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        tv_delete_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete proceeds only for status "1"; the dialog closes in every case, including
                // a status that matches none of the branches.
                if ("1".equals(status)){
                    deletePlan(fileListBean.file_id);
                    alertDialog.dismiss();
                } else if ("2".equals(status)){
                    ToastUtils.shortgmsg(context, getString(R.string.plan_have_task));
                } else if ("3".equals(status)){
                    ToastUtils.shortgmsg(context, getString(R.string.no_permission));
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * delete plan
     * @param file_id
     */
    private void deletePlan(String file_id) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // A blocking progress dialog covers the request and is closed in both callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.DELETE,
                ConstantUtils.deleteSmFile + "/" + file_id, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                        UtilLog.e("tag", "" + s.toString());
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            // The progress dialog is closed before parsing, so a malformed body
                            // still clears it.
                            dialog.dismiss();
                            jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            UtilLog.e("tag", responseInfo.result);
                            if (Integer.parseInt(code) == 200) {
                                ToastUtils.shortgmsg(context, getString(R.string.delete_success));
                                // After a delete the current list reloads: on the plan tab the
                                // full plan list, on the file tab page 1, since pageIndex is reset
                                // to 0; newData "0" shows the loading view during the reload.
                                pageIndex = 0;
                                newData = "0";
                                getListData();
                            } else {
                                ToastUtils.shortErrorMsg(context, code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * File counterpart of showPop: status "1" allows delete, "2" means the file still has tasks,
     * "3" means no permission. The adapter derives "1" from is_with being "0".
     */
    private void showCadPop(final CadFileListBean.CadFileBean cadFileBean, final String status) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = screenWidth;
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.assign_cad_dialog);
        TextView tv_delete_cad = (TextView) window.findViewById(R.id.tv_delete_cad);
        TextView tv_task_list = (TextView) window.findViewById(R.id.tv_task_list);
        TextView tv_assign_task = (TextView) window.findViewById(R.id.tv_assign_task);
        // Delete calls deleteCad only for status "1"; other statuses show their message, and the
        // dialog closes either way.
        tv_delete_cad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(status)){
                    deleteCad(cadFileBean.design_document_id);
                }else if ("2".equals(status)){
                    ToastUtils.shortgmsg(context, getString(R.string.have_task));
                }else if ("3".equals(status)){
                    ToastUtils.shortgmsg(context, getString(R.string.no_permission));
                }
                alertDialog.dismiss();
            }
        });

        // Assigning tasks passes the file's design_document_id, with its name as pdf_name.
        tv_assign_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AssignScheduleTaskActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("design_document_id", cadFileBean.design_document_id);
                intent.putExtra("pdf_name", cadFileBean.name);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        // The task list for this file is opened with the file id and its name as cad_name.
        tv_task_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JobQueueAboutActivity.class);
                intent.putExtra("design_document_id", cadFileBean.design_document_id);
                intent.putExtra("cad_name", cadFileBean.name);
                intent.putExtra("rang", "4");
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 删除CAD
     * @param design_document_id
     */
    private void deleteCad(String design_document_id) {
        // Same flow as deletePlan for a design file: a DELETE with the id as path segment, then on
        // success a reload that rebuilds from page 1 on the file tab.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.DELETE, ConstantUtils.designFileDel + "/" + design_document_id, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                UtilLog.e("tag", "" + s.toString());
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                try {
                    // Closed before parsing, so the progress dialog goes away even when the body
                    // is malformed.
                    dialog.dismiss();
                    jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(code) == 200) {
                        ToastUtils.shortgmsg(context, getString(R.string.delete_success));
                        pageIndex = 0;
                        newData = "0";
                        getListData();
                    } else {
                        ToastUtils.shortErrorMsg(context, code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * show cad pop
     * @param key
     */
    private void showCadPop(final String key) {
        // Builds a bottom popup listing four other apps; tapping one dismisses the popup and calls
        // openThird with that app's package name and the key. The key is "cad" when opened from
        // the file tab and "" from showDesignPop.
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_cad_design, null);
        int screenWidth = Util.getScreenWidth(context);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1f);
            }
        });
        TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) view.findViewById(R.id.tv_four);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The order of the four entries depends on the environment language, and each click
        // handler checks the same condition, so the label shown and the package launched stay
        // matched: tv_one shows the first label of a branch and launches the first package of the
        // same branch.
        if (Util.isCurrentEnvironmentEnglish(context)) {
            tv_one.setText("Dropbox");
            tv_two.setText("OneDrive");
            tv_three.setText("WeChat");
            tv_four.setText("QQ");
        } else {
            tv_one.setText("微信");
            tv_two.setText("QQ");
            tv_three.setText("Dropbox");
            tv_four.setText("OneDrive");
        }
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler dismisses first, which restores the screen alpha through the
                // dismiss listener, and then launches the app.
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.dropbox.android", key);
                } else {
                    openThird("com.tencent.mm", key);

                }
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.microsoft.skydrive", key);
                } else {
                    openThird("com.tencent.mobileqq", key);

                }
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.tencent.mm", key);
                } else {
                    openThird("com.dropbox.android", key);

                }
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.tencent.mobileqq", key);
                } else {
                    openThird("com.microsoft.skydrive", key);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        // The screen behind dims to alpha 0.7 while the popup shows; the dismiss listener restores
        // 1.
        Util.setScreenAlpha(MainActivity.instance, 0.7f);
        pw.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or the back key dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to ll_all, centered at the bottom and shifted 20 pixels to the left.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // This listener replaces the one set above, as a PopupWindow keeps a single dismiss
        // listener; both restore alpha 1.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1f);
            }
        });
    }

    /**
     * open other application
     * @param appName
     * @param key
     */
    public void openThird(String appName, String key) {
        // The key is saved under "dropbox" in preferences before the other app starts; onResume
        // removes it, so it is stored only from this launch until the fragment resumes.
        SpUtils.getInstance(context).save("dropbox", key);
        PackageManager packageManager = context
                .getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; then only a toast is shown.
        Intent intent = packageManager.getLaunchIntentForPackage(appName);
        if (intent == null) {
            ToastUtils.shortgmsg(context, "APP not found!");
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the key stored by openThird each time the fragment comes back to the foreground,
        // including its first resume.
        SpUtils.getInstance(context).remove("dropbox");
    }

    /**
     * show design plan pop
     * 显示选择的方案
     */
    private void showDesignPop() {
        // Bottom popup for the plan tab's add button: one entry opens the new-plan screen, the
        // other moves on to showCadPop with an empty key.
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_new_design, null);
        int screenWidth = Util.getScreenWidth(context);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1f);
            }
        });
        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
        TextView tv_input = (TextView) view.findViewById(R.id.tv_input);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                Intent intent = new Intent(context, NewSmPlanActivity.class);
                // The new-plan screen is started from the host activity with MainActivity.UPDATE,
                // so its result goes to that activity, not to onActivityResult here.
                MainActivity.instance.startActivityForResult(intent, MainActivity.UPDATE);
            }
        });
        tv_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pw is dismissed before showCadPop runs, since that method assigns a new popup to
                // pw and the field would no longer reach this one.
                pw.dismiss();
                showCadPop("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        // Dims the screen behind while the popup is open; the dismiss listener restores full
        // opacity.
        Util.setScreenAlpha(MainActivity.instance, 0.7f);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1f);
            }
        });
    }

    /**
     * adapter
     */
    class AllTypeAdapter extends RecyclerView.Adapter {
        /**
         * The row's stored type is its view type, so a row's type must be one of the constants
         * onCreateViewHolder handles.
         */
        @Override
        public int getItemViewType(int position) {
            SelectEntity selectEntity = selectEntities.get(position);
            return selectEntity.getType();
        }

        /**
         * Each type inflates its own row layout without a parent; every type that setPlanData,
         * setCADData, addCADData and initDatas put into selectEntities has a case here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayout;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case PAGE_TITLE:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_page_title, null);
                    holder = new PageTitleViewHolder(itemLayout);
                    break;
                case CONTENT_TITLE:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_content_title, null);
                    // The tab row gets a copy of listType at creation; its add button decides by
                    // that copy rather than by the fragment field.
                    holder = new ContentTitleViewHolder(itemLayout, context, listType);
                    break;
                case TYPE_PLAN:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_sm_plan, null);
                    holder = new SmPlanViewHolder(itemLayout, context);
                    break;
                case TYPE_CAD:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_cad, null);
                    holder = new CadFileViewHolder(itemLayout, context);
                    break;
                case NO_DATA:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_no_data, null);
                    holder = new NoDataViewHolder(itemLayout);
                    break;
                case TYPE_PLAN_TITLE:
                    itemLayout = LayoutInflater.from(context).inflate(R.layout.item_sm_plan_title, null);
                    holder = new SmPlanViewTitleHolder(itemLayout);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The bound object comes from the row entity: header rows carry a JobTaskBean or
            // nothing, plan and file rows carry their list item, and the tab, title and no-data
            // rows carry nothing.
            SelectEntity selectEntity = selectEntities.get(position);
            Object object = selectEntity.getObject();
            switch (getItemViewType(position)) {
                case PAGE_TITLE:
                    if (holder instanceof PageTitleViewHolder) {
                        PageTitleViewHolder pageTitleViewHolder = (PageTitleViewHolder) holder;
                        final JobTaskBean jobTaskBean = (JobTaskBean) object;
                        // A badge shows only for a count that is non-empty and not "0"; INVISIBLE
                        // keeps its space in the layout. Example: unfinishCount "3" shows 3, while
                        // "0" or a missing bean hides the badge.
                        if (jobTaskBean != null && !TextUtils.isEmpty(jobTaskBean.unfinishCount) && !"0".equals(jobTaskBean.unfinishCount)) {
                            pageTitleViewHolder.rl_job_count.setVisibility(View.VISIBLE);
                            pageTitleViewHolder.tv_number_job.setText("" + jobTaskBean.unfinishCount);
                        } else {
                            pageTitleViewHolder.rl_job_count.setVisibility(View.INVISIBLE);
                        }
                        if (jobTaskBean != null && !TextUtils.isEmpty(jobTaskBean.delayCount) && !"0".equals(jobTaskBean.delayCount)) {
                            pageTitleViewHolder.rl_alert_count.setVisibility(View.VISIBLE);
                            pageTitleViewHolder.tv_number_alerts.setText("" + jobTaskBean.delayCount);
                        } else {
                            pageTitleViewHolder.rl_alert_count.setVisibility(View.INVISIBLE);
                        }
                        pageTitleViewHolder.rl_job_queue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The per-type counts go along as a serializable extra when the
                                // server sent them.
                                Intent intent = new Intent(context, JobQueueTaskListActivity.class);
                                if(jobTaskBean.eachCount != null){
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("eachCount",  jobTaskBean.eachCount);
                                    intent.putExtras(bundle);
                                }
                                startActivity(intent);
                            }
                        });

                        pageTitleViewHolder.rl_alert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, TriggeredAlertsActivity.class);
                                startActivity(intent);
                            }
                        });
                        pageTitleViewHolder.rl_bbs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, BbsMainActivity.class);
                                startActivity(intent);
                            }
                        });
                        pageTitleViewHolder.rl_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ManagementActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case CONTENT_TITLE:
                    if (holder instanceof ContentTitleViewHolder) {
                        final ContentTitleViewHolder contentTitleViewHolder = (ContentTitleViewHolder) holder;
                        // The active tab gets white text and its indicator; the other tab gets the
                        // fixed inactive color and its indicator is hidden.
                        if (listType == 1) {
                            contentTitleViewHolder.tv_plan.setTextColor(getResources().getColor(R.color.white));
                            contentTitleViewHolder.iv_plan.setVisibility(View.VISIBLE);
                            contentTitleViewHolder.tv_file.setTextColor(Color.parseColor("#007b6b"));
                            contentTitleViewHolder.iv_file.setVisibility(View.GONE);
                        } else {
                            contentTitleViewHolder.tv_file.setTextColor(getResources().getColor(R.color.white));
                            contentTitleViewHolder.iv_file.setVisibility(View.VISIBLE);
                            contentTitleViewHolder.tv_plan.setTextColor(Color.parseColor("#007b6b"));
                            contentTitleViewHolder.iv_plan.setVisibility(View.GONE);
                        }
                        contentTitleViewHolder.tv_plan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the tab that is already active does nothing. Switching
                                // to plans resets newData so getListData shows the loading view,
                                // and the tab colors change at once, before the reload returns.
                                if (listType != 1) {
                                    newData = "0";
                                    listType = 1;
                                    contentTitleViewHolder.tv_plan.setTextColor(getResources().getColor(R.color.white));
                                    contentTitleViewHolder.iv_plan.setVisibility(View.VISIBLE);
                                    contentTitleViewHolder.tv_file.setTextColor(Color.parseColor("#007b6b"));
                                    contentTitleViewHolder.iv_file.setVisibility(View.GONE);
                                    getListData();
                                }
                            }
                        });
                        // A long press on the plan tab opens the project's deleted plans.
                        contentTitleViewHolder.tv_plan.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                startActivity(new Intent(context, DeleteHistoryActivity.class));
                                return true;
                            }
                        });
                        contentTitleViewHolder.tv_file.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Switching to files also sets pageIndex to 0, so getListData asks
                                // for page 1 and setCADData rebuilds all rows.
                                if (listType == 1) {
                                    newData = "0";
                                    pageIndex = 0;
                                    listType = 2;
                                    contentTitleViewHolder.tv_file.setTextColor(getResources().getColor(R.color.white));
                                    contentTitleViewHolder.iv_file.setVisibility(View.VISIBLE);
                                    contentTitleViewHolder.tv_plan.setTextColor(Color.parseColor("#007b6b"));
                                    contentTitleViewHolder.iv_plan.setVisibility(View.GONE);
                                    getListData();
                                }
                            }
                        });
                    }
                    break;
                case TYPE_PLAN:
                    if (holder instanceof SmPlanViewHolder && object != null) {
                        SmPlanViewHolder smPlanViewHolder = (SmPlanViewHolder) holder;
                        final SmFileListBean.FileListBean fileListBean = (SmFileListBean.FileListBean) object;
                        smPlanViewHolder.tv_plan_name.setText(fileListBean.file_name);
                        smPlanViewHolder.tv_create_name.setText(fileListBean.user_name);
                        // The finish time is formatted only when end_date is present.
                        if (!TextUtils.isEmpty(fileListBean.end_date)) {
                            smPlanViewHolder.tv_finish_time.setText(TimeTools.parseTimeYMDHM(context, fileListBean.end_date));
                        }
                        // The tags carry the bean to SmPlanViewHolder.onClick, which reads it back
                        // from the clicked view; they are set on every bind, so a reused holder
                        // opens the plan it now shows.
                        smPlanViewHolder.tv_plan_detail.setTag(fileListBean);
                        smPlanViewHolder.tv_report.setTag(fileListBean);
                        smPlanViewHolder.ll_all.setTag(fileListBean);
                        smPlanViewHolder.ll_all.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Status for showPop: "3" when the user did not create the plan
                                // and the project's admin flag is not 1; otherwise "1" when
                                // task_count parses to 0 or less, else "2". Example: the creator
                                // with task_count "4" gets "2".
                                if (!Util.getCurrentUser(context).user.user_id.equals(fileListBean.user_id) && Util.getCurrentProject(context).admin != 1){
                                    showPop(fileListBean, "3");
                                }else if (Integer.parseInt(fileListBean.task_count) <= 0) {
                                    showPop(fileListBean, "1");
                                } else{
                                    showPop(fileListBean, "2");
                                }
                                return false;
                            }
                        });
                    }
                    break;
                case TYPE_CAD:
                    if (holder instanceof CadFileViewHolder && object != null) {
                        CadFileViewHolder cadFileViewHolder = (CadFileViewHolder) holder;
                        final CadFileListBean.CadFileBean cadFileBean = (CadFileListBean.CadFileBean) object;
                        cadFileViewHolder.tv_cad_name.setText(cadFileBean.name);
                        cadFileViewHolder.tv_create_name.setText(cadFileBean.user_name);
                        if (!TextUtils.isEmpty(cadFileBean.upload_time)) {
                            cadFileViewHolder.tv_upload_time.setText(TimeTools.parseTimeYMDHM(context, cadFileBean.upload_time));
                        }
                        // Tags carry the bean to CadFileViewHolder.onClick and are refreshed on
                        // each bind.
                        cadFileViewHolder.ll_all.setTag(cadFileBean);
                        cadFileViewHolder.tv_cad.setTag(cadFileBean);
                        cadFileViewHolder.ll_all.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Same ownership check as for plans, except that deletability
                                // comes from is_with: "0" gives "1", any other value "2".
                                if (!Util.getCurrentUser(context).user.user_id.equals(cadFileBean.user_id) && Util.getCurrentProject(context).admin != 1){
                                    showCadPop(cadFileBean, "3");
                                }else if ("0".equals(cadFileBean.is_with)) {
                                    showCadPop(cadFileBean, "1");
                                } else{
                                    showCadPop(cadFileBean, "2");
                                }
                                return false;
                            }
                        });
                    }
                    break;
                case TYPE_PLAN_TITLE:
                    // The plan-title row carries no object, so this branch binds nothing.
                    if (holder instanceof SmPlanViewTitleHolder && object != null) {
                        SmPlanViewTitleHolder smPlanViewTitleHolder = (SmPlanViewTitleHolder) holder;
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the field, so it matches whichever list setPlanData, setCADData or
            // addCADData last left there.
            return selectEntities.size();
        }
    }

    /**
     * Holder for the plan-title row; its layout needs no binding.
     */
    static class SmPlanViewTitleHolder extends RecyclerView.ViewHolder {
        public SmPlanViewTitleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the NO_DATA row shown when a list comes back empty.
     */
    static class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row holder for a plan; the whole row, the detail link and the report link share one click
     * handler that switches on the view id.
     */
    class SmPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mContext;
        TextView tv_plan_name;
        TextView tv_create_name;
        TextView tv_finish_time;
        TextView tv_plan_detail;
        TextView tv_report;
        LinearLayout ll_all;

        public SmPlanViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;
            tv_plan_name = (TextView) itemView.findViewById(R.id.tv_plan_name);
            tv_create_name = (TextView) itemView.findViewById(R.id.tv_create_name);
            tv_finish_time = (TextView) itemView.findViewById(R.id.tv_finish_time);
            tv_plan_detail = (TextView) itemView.findViewById(R.id.tv_plan_detail);
            tv_report = (TextView) itemView.findViewById(R.id.tv_report);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            ll_all.setOnClickListener(this);
            tv_plan_detail.setOnClickListener(this);
            tv_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The bean is read from the clicked view's tag, which onBindViewHolder sets on all
            // three clickable views.
            SmFileListBean.FileListBean fileListBean = (SmFileListBean.FileListBean) view.getTag();
            switch (view.getId()) {
                case R.id.ll_all:
                    Intent intent = new Intent(mContext, ScheduleTaskDetailActivity.class);
                    intent.putExtra("file_id", fileListBean.file_id);
                    intent.putExtra("file_name", fileListBean.file_name);
                    intent.putExtra("pager_type", 1);
                    startActivity(intent);
                    break;
                case R.id.tv_plan_detail:
                    intent = new Intent(mContext, PlanDetailActivity.class);
                    intent.putExtra("file_id", fileListBean.file_id);
                    // Plan details start from the host activity with MainActivity.UPDATE, so any
                    // result reaches that activity.
                    MainActivity.instance.startActivityForResult(intent, MainActivity.UPDATE);
                    break;
                case R.id.tv_report:
                    intent = new Intent(context, ComparativeAnalysisActivity.class);
                    intent.putExtra("file_id", fileListBean.file_id);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Row holder for a design file; only the row itself is clickable, and it opens the file in the
     * PDF marking screen with its mime value as url_path.
     */
    class CadFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mContext;
        TextView tv_cad_name;
        TextView tv_create_name;
        TextView tv_cad;
        TextView tv_upload_time;
        LinearLayout ll_all;

        public CadFileViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;
            tv_cad_name = (TextView) itemView.findViewById(R.id.tv_cad_name);
            tv_create_name = (TextView) itemView.findViewById(R.id.tv_create_name);
            tv_cad = (TextView) itemView.findViewById(R.id.tv_cad);
            tv_upload_time = (TextView) itemView.findViewById(R.id.tv_upload_time);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            ll_all.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CadFileListBean.CadFileBean cadFileBean = (CadFileListBean.CadFileBean) view.getTag();
            switch (view.getId()) {
                case R.id.ll_all:
                    Intent intent = new Intent(mContext, BasePdfMarkActivity.class);
                    intent.putExtra("url_path", cadFileBean.mime);
                    intent.putExtra("pdf_name", cadFileBean.name);
                    intent.putExtra("mime_id", cadFileBean.design_document_id);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * content title
     */
    class ContentTitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mContext;
        int listType;
        public RelativeLayout rl_plan;
        public TextView tv_plan;
        public ImageView iv_plan;
        public RelativeLayout rl_file;
        public TextView tv_file;
        public ImageView iv_file;
        public RelativeLayout rl_plan_add;

        /**
         * Holder for the tab row; the tab clicks are wired in onBindViewHolder, the add button
         * here.
         */
        public ContentTitleViewHolder(View itemView, Context context, int listType) {
            super(itemView);
            this.mContext = context;
            this.listType = listType;
            rl_plan = (RelativeLayout) itemView.findViewById(R.id.rl_plan);
            tv_plan = (TextView) itemView.findViewById(R.id.tv_plan);
            iv_plan = (ImageView) itemView.findViewById(R.id.iv_plan);
            rl_file = (RelativeLayout) itemView.findViewById(R.id.rl_file);
            tv_file = (TextView) itemView.findViewById(R.id.tv_file);
            iv_file = (ImageView) itemView.findViewById(R.id.iv_file);
            rl_plan_add = (RelativeLayout) itemView.findViewById(R.id.rl_plan_add);
            // tv_title is the fragment's header title, not a view in this row; this registers the
            // fragment as its listener again.
            tv_title.setOnClickListener(ProjectPager.this);
            rl_plan_add.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_plan_add:
                    // The add button opens showDesignPop on the plan tab and showCadPop with key
                    // "cad" on the file tab, using the listType copied at creation.
                    if (listType == 1) {
                        showDesignPop();
                    } else {
                        showCadPop("cad");
                    }
                    break;
            }
        }
    }

    /**
     * page title
     */
    static class PageTitleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_job_queue, rl_job_count;
        public TextView tv_number_job;
        public RelativeLayout rl_alert;
        public RelativeLayout rl_alert_count;
        public TextView tv_number_alerts;
        public RelativeLayout rl_bbs;
        public TextView tv_number_bbs;
        public RelativeLayout rl_more;
        public TextView tv_number_more;

        /**
         * Looks up the header views once; the job, alert, BBS and management clicks and the count
         * badges are set in onBindViewHolder.
         */
        public PageTitleViewHolder(View itemView) {
            super(itemView);
            rl_job_queue = (RelativeLayout) itemView.findViewById(R.id.rl_job_queue);
            rl_job_count = (RelativeLayout) itemView.findViewById(R.id.rl_job_count);
            tv_number_job = (TextView) itemView.findViewById(R.id.tv_number_job);
            rl_alert = (RelativeLayout) itemView.findViewById(R.id.rl_alert);
            rl_alert_count = (RelativeLayout) itemView.findViewById(R.id.rl_alert_count);
            tv_number_alerts = (TextView) itemView.findViewById(R.id.tv_number_alerts);
            rl_bbs = (RelativeLayout) itemView.findViewById(R.id.rl_bbs);
            tv_number_bbs = (TextView) itemView.findViewById(R.id.tv_number_bbs);
            rl_more = (RelativeLayout) itemView.findViewById(R.id.rl_more);
            tv_number_more = (TextView) itemView.findViewById(R.id.tv_number_more);

        }
    }
}
