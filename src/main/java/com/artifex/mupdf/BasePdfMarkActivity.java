/*
 * Downloads a PDF, shows it page by page in a MuPDF ReaderView, and lets the user place shape and
 * photo markers, freehand drawings and signature images on the displayed page, then uploads them
 * as marks. onCreate reads the intent extras, binds the views, registers a load-finished broadcast
 * receiver and starts getData, which stores the file at path and calls initPage to open MuPDFCore
 * and build the reader once the download succeeds. When the load-finished broadcast arrives,
 * getScale reads page 1's size with iText to get screen-to-PDF factors, and getMarks then fetches
 * the displayed page's marks for parseMarks to draw. Saving goes through markAdd, which gathers
 * the displayed page's markers, paints and the static signList into one multipart request; on
 * success any signatures are also written into the file by SubmitPdf. The static mDocView, core,
 * rl_sign and signList are shared through the class rather than the instance, and onDestroy resets
 * core and signList.
 */
package com.artifex.mupdf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.GetMarkMimes;
import com.bralarel.ejianli.bean.GetMarks;
import com.bralarel.ejianli.bean.PaintImageData;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueUnExcuteDetailActivity;
import com.bralarel.ejianli.ui.schedule.AssignScheduleTaskActivity;
import com.bralarel.ejianli.utils.AnimationUtil;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.bralarel.ejianli.view.FloatingDraftButton;
import com.bralarel.ejianli.view.LoadPdfView;
import com.bralarel.ejianli.view.PdfTuYa;
import com.bralarel.ejianli.view.SquareLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xinhui.handwrite.HandWriteToPDF;
import com.xinhui.utils.TextToPicUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader and annotation screen. Work is split across the download, the load-finished broadcast and
 * the network callbacks, so most fields are filled in a fixed order: path by getData, core and
 * mDocView by initPage, then sclaeX, sclaeY, pdfwidth and pdfheight by getScale, and only after
 * that the marks.
 */
public class BasePdfMarkActivity extends BaseActivity {

    public static BasePdfMarkActivity THIS;
    //初始化View
    public static ReaderView mDocView;
    /**
     * Static document handle. initPage opens it only while it is null, SubmitPdf swaps in a
     * reopened copy after writing signatures, and onDestroy destroys it and sets it back to null,
     * so every instance of the screen sees the same handle.
     */
    public static MuPDFCore core;
    /**
     * Last successful response of getMarks. onMoveToChild uses it being non-null, together with
     * the receiver being gone, as the sign that marks may be reloaded when the page changes.
     */
    private GetMarks getMarks;
    /**
     * Read once in fetchIntent and sent as the Authorization header by getMarks; getSignature
     * reads its own copy with an empty default instead of null.
     */
    private String token;
    private String local_user_id;
    /**
     * Document id used in the getMarks URL, as markAdd's fallback when no server response is held,
     * and passed as design_document_id when a task is assigned.
     */
    private String mime_id;
    /**
     * When non-empty, parseMarks keeps only the server mark whose mime_mark_id equals this value
     * and drops every other mark.
     */
    private String mime_mark_id;
    /**
     * Controls whether the menu and the save action appear; fetchIntent keeps true when the extra
     * is absent.
     */
    private boolean isCanMark = true;
    /**
     * Display density, filled in initPage from the window's display metrics.
     */
    private float density;
    private long currentProgress;


    /**
     * 选择元素后，可编辑的图层
     */
    public static RelativeLayout rl_sign;
    /**
     * 悬浮按钮
     */
    private FloatingDraftButton fab_menu;
    /**
     * The four action buttons; bindViews registers each with fab_menu, and every click handler in
     * bindListeners slides the menu closed again through AnimationUtil.slideButtons.
     */
    private FloatingActionButton fab_menu_biaozhu;
    private FloatingActionButton fab_menu_paint;
    private FloatingActionButton fab_menu_photo;
    private FloatingActionButton fab_menu_qianming;
    /**
     * Bottom toolbar for placing markers. showBiaoZhuPw builds a new one on each call, and the
     * other menu buttons dismiss it when it is showing before opening their own tool.
     */
    private PopupWindow pw_biao_zhu;
    /**
     * Detail popup for a tapped marker. It is created once on first tap and reused: each tap
     * inflates fresh content into it and replaces its dismiss listener.
     */
    private PopupWindow pw_overlay_top;
    /**
     * save时弹出的dialog
     */
    private Dialog saveDialog;
    /**
     * Photo list behind PhotoAdapter. getMarkPhoto replaces it, opening a photo marker clears it
     * first, and the photo manager screen receives it as a Serializable extra.
     */
    private List<GetMarkMimes.Mime> mimes = new ArrayList<GetMarkMimes.Mime>();
    /**
     * 添加绘图的弹出框
     */
    private PopupWindow pw_paint;
    /**
     * Current brush colour. showPwPaint resets it to red, the colour bar changes it, and it is
     * applied again after undo and after a width change so the brush keeps both settings.
     */
    private int paint_color;

    private PdfTuYa pdfTuYa;
    /**
     * 挂接任务的标注mime_mark_id
     */
    private String biaozhu_mime_mark_id;
    /**
     * Drawing layer from the layout; the marker, signature and photo buttons hide it when it is
     * visible before showing their own tool.
     */
    private PdfTuYa tyv_pdf;
    private RelativeLayout rl_all;
    private RelativeLayout rl_content;
    /**
     * Non-null until the first load-finished broadcast arrives; onReceive unregisters it and sets
     * it to null, and onMoveToChild waits for that null before reloading marks so none load before
     * getScale has run.
     */
    private PdfLoadFinishReceiver pdfLoadFinishReceiver;
    /**
     * 专门用来记录缩放比例的
     */
    private float sclaeX;
    /**
     * 专门用来记录缩放比例的
     */
    private float sclaeY;
    /**
     * 开启缩放，判断是缩放还是移动
     */
    private boolean showButtonsDisabled;
    /**
     * Last path segment of the opened file, set by openFile and used in the preferences key "page"
     * + mFileName for the page to restore.
     */
    private String mFileName;
    /**
     * List view of the detail popup most recently opened for a server mark; getMarkTask fills
     * whichever list was assigned last.
     */
    private ListView lv_guajieTask;
    private String pdf_name;
    private String url_path;
    /**
     * Adapter of the photo pager in the most recent photo marker popup; getMarkPhoto only replaces
     * mimes while one exists.
     */
    private PhotoAdapter photoAdapter;
    /**
     * Local file of the downloaded PDF. getData assigns it before onCreate derives out_path from
     * it, and SubmitPdf copies the signed result back over it.
     */
    public String path;

    //pdf页面的宽高
    private float pdfwidth;
    /**
     * Width and height of page 1 in PDF units, set by getScale and copied into every marker and
     * paint view so those views can relate stored coordinates to the page.
     */
    private float pdfheight;

    /**
     * 翻页的seekbar
     */
    private SeekBar mPageSlider;
    /**
     * -1 makes initPage restore the saved page from preferences; any other value is used as the
     * index to open.
     */
    private int writingPageNumble = -1;
    private TextView mPageNumberView;
    /**
     * Whether the page slider is shown; showButtons and hideButtons check it so that repeated
     * calls do not restart the animation.
     */
    private boolean mButtonsVisible;

    /**
     * Armed by setCanTouch and cleared by the first ACTION_DOWN on the page, so each toolbar
     * choice places exactly one marker.
     */
    private boolean isTouchable = false;
    /**
     * Edge width for tap navigation: with 5, a tap in the left or right fifth turns the page. On a
     * 1000 px wide reader, x below 200 goes back and x above 800 goes forward.
     */
    private final int TAP_PAGE_MARGIN = 5;
    /**
     * Request codes for startActivityForResult.
     */
    private final int ADD_FILE = 2;
    private final int TO_SIGN = 0;
    private final int TO_GUJIE_TASK = 3;
    /**
     * Brush width in pixels. 9 is the base, and the size buttons add the pixel size of 3 dp per
     * step.
     */
    private int paint_width = 9;

    /**
     * Marker type placed by the next armed tap: 0 to 6 from the shape row, 13 from the photo cell.
     */
    private int addViewType;
    /**
     * Target file for the user's stored signature, a timestamped .png under TEMPLATE_SIGNATURE; it
     * is set to an empty string when that download fails.
     */
    private String picPath;
    private LoadPdfView loadPdfView;
    /**
     * Set by either download callback; the progress threads started in onLoading poll it and stop
     * once it is true.
     */
    private boolean isFinish = false;


    /**
     * 用来记录签名图和时间的集合
     */
    public static List<RuiJinDragScaleView> signList = new ArrayList<RuiJinDragScaleView>();
    /**
     * Temporary file SubmitPdf writes into before copying over path: path with its last four
     * characters replaced by "temp.pdf", so "/x/a.pdf" becomes "/x/atemp.pdf".
     */
    String out_path;

    /**
     * The order matters: fetchIntent must run before getData because getData needs url_path;
     * bindViews must run before bindListeners and initData because they use the views; and getData
     * must come before out_path because it assigns path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_base_pdf_mark);
        fetchIntent();
        bindViews();
        //注册广播
        registeReceiver();
        bindListeners();
        initData();
        getData();
        // Relies on path ending in a four-character extension such as ".pdf"; a shorter path would
        // make substring throw.
        out_path = path.substring(0, path.length() - 4) + "temp.pdf";
    }

    /**
     * Registered before the download starts so the broadcast cannot be missed. The receiver runs
     * getScale and then getMarks, and unregisters itself after the first broadcast.
     */
    private void registeReceiver() {
        pdfLoadFinishReceiver = new PdfLoadFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UtilVar.PDF_LOAD_FINISHI);
        registerReceiver(pdfLoadFinishReceiver, intentFilter);
    }

    /**
     * 获取传过来的intent的不同类型
     */
    private void fetchIntent() {
        // Every extra is optional; any missing string stays null and is handled later: url_path in
        // getData, pdf_name in initPage and mime_id just below.
        Intent intent = getIntent();
        url_path = intent.getStringExtra("url_path");
        pdf_name = intent.getStringExtra("pdf_name");
        mime_id = intent.getStringExtra("mime_id");
        mime_mark_id = intent.getStringExtra("mime_mark_id");
        // A missing isCanMark extra keeps the field's initial true.
        isCanMark = intent.getBooleanExtra("isCanMark", isCanMark);
        // A fixed id is used whenever the caller passes no mime_id, so requests are still sent
        // with some document id.
        if (mime_id == null) {
            mime_id = "145";
        }

        // Both values come from shared preferences and are null if never stored; local_user_id
        // becomes the owner of every new mark that carries no user.
        token = SpUtils.getInstance(context).getString("token", null);
        local_user_id = SpUtils.getInstance(context).getString("user_id", null);

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        // Finds the reader host, marker layers and menu buttons, then adds the page slider panel
        // at the bottom of rl_content.
        loadPdfView = (LoadPdfView) findViewById(R.id.load_pdf_view);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        fab_menu = (FloatingDraftButton) findViewById(R.id.fab_menu);
        fab_menu_biaozhu = (FloatingActionButton) findViewById(R.id.fab_menu_1);
        fab_menu_paint = (FloatingActionButton) findViewById(R.id.fab_menu_2);
        fab_menu_photo = (FloatingActionButton) findViewById(R.id.fab_menu_3);
        fab_menu_qianming = (FloatingActionButton) findViewById(R.id.fab_menu_4);
        // Registration lets the draggable menu slide these buttons in and out together.
        fab_menu.registerButton(fab_menu_qianming);
        fab_menu.registerButton(fab_menu_paint);
        fab_menu.registerButton(fab_menu_photo);
        fab_menu.registerButton(fab_menu_biaozhu);
        tyv_pdf = (PdfTuYa) findViewById(R.id.tyv_pdf);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
        // Progress dialog for saving; in this class only SubmitPdf.onPostExecute dismisses it.
        saveDialog = Util.createProgressDialog(context, "...");

        // The slider panel is inflated without a parent and added bottom-aligned to rl_content.
        // The slider starts invisible and only showButtons slides it in, while the page number
        // text stays visible.
        View mButtonsView = getLayoutInflater().inflate(R.layout.pdf_seekbar, null);
        mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
        mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
        mPageNumberView.setVisibility(View.VISIBLE);
        mPageSlider.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Giving the panel a click listener makes it clickable, so taps on the panel are consumed
        // there and do not reach the views behind it.
        mButtonsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_content.addView(mButtonsView, params);


    }


    /**
     * Picks the icon set for the four action buttons from the locale's country at startup.
     */
    private void initData() {
        boolean isEnglish = false;
        // The English icon set is used only when the locale country is "GB" or "US".
        if (context.getResources().getConfiguration().locale.getCountry().equals("GB") ||
                context.getResources().getConfiguration().locale.getCountry().equals("US")) {
            isEnglish = true;
        }
        if (isEnglish) {
            fab_menu_qianming.setImageResource(R.drawable.en_sign_icon);
            fab_menu_biaozhu.setImageResource(R.drawable.en_image_overlays);
            fab_menu_paint.setImageResource(R.drawable.en_pdf_paint);
            fab_menu_photo.setImageResource(R.drawable.en_pdf_photo);
        } else {
            fab_menu_qianming.setImageResource(R.drawable.sign_icon_cn);
            fab_menu_biaozhu.setImageResource(R.drawable.image_overlays);
            fab_menu_paint.setImageResource(R.drawable.pdf_paint);
            fab_menu_photo.setImageResource(R.drawable.pdf_photo);
        }


    }

    /**
     * Called from the download success callback. It opens the file if needed, sets the title,
     * builds the ReaderView subclass with its tap and page handlers, and adds it to rl_content. It
     * stops early if the file needs a password or cannot be opened.
     */
    private void initPage() {

        try {
            // A core left by an earlier instance is reused, because core is static and only
            // onDestroy sets it back to null.
            if (core == null) {
                Intent intent = getIntent();
                core = openFile(path);
                // A password-protected file returns here before any view is built, so the screen
                // shows no document.
                if (core != null && core.needsPassword()) {
                    return;
                }
            }

            // The title falls back to the name derived from the local path when the caller gave no
            // pdf_name.
            if (!StringUtil.isNullOrEmpty(pdf_name)) {
                setBaseTitle(pdf_name);
            } else {
                String title = StringUtil.getHtmlName(path);
                setBaseTitle(title);
            }

            File file = new File(path);

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            density = metric.density;
            // openFile returns null on failure, so there is nothing to show and mDocView keeps its
            // old value.
            if (core == null) {
                return;
            }
            // Reader subclass that adds edge-tap paging, slider toggling, page-change bookkeeping
            // and high-quality rendering of the settled page.
            mDocView = new ReaderView(this) {

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    // Returning false means the reader never takes over a touch gesture from its
                    // children, so the page views and the touch listener set by setCanTouch see
                    // every event.
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Left fifth goes to the previous page and right fifth to the next; the middle
                    // toggles the slider unless a pinch started since the last touch down.
                    if (e.getX() < super.getWidth() / TAP_PAGE_MARGIN) {
                        super.moveToPrevious();
                    } else if (e.getX() > super.getWidth() * (TAP_PAGE_MARGIN - 1) / TAP_PAGE_MARGIN) {
                        super.moveToNext();
                    } else if (!showButtonsDisabled) {
                        int linkPage = -1;
                        if (linkPage != -1) {
                            mDocView.setDisplayedViewIndex(linkPage);
                        } else {
                            if (!mButtonsVisible) {
                                showButtons();
                            } else {
                                hideButtons();
                            }
                        }
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Scrolling hides the slider, except while a pinch is in progress.
                    if (!showButtonsDisabled)
                        hideButtons();
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector d) {
                    //Disabled showing the buttons until next touch.
                    //Not sure why this is needed, but without it
                    //pinch zoom can make the buttons appear
                    showButtonsDisabled = true;
                    // The flag set here blocks slider toggling until onTouchEvent sees the next
                    // ACTION_DOWN.
                    return super.onScaleBegin(d);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // A fresh touch down clears the flag set in onScaleBegin, so taps can toggle
                    // the slider again.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                        showButtonsDisabled = false;
                    return super.onTouchEvent(event);
                }

                @Override
                protected void onChildSetup(int i, View v) {

                }

                @Override
                protected void onMoveToChild(int i) {
                    // Runs for each page change. It keeps HandWriteToPDF.writePageNumble 1-based
                    // (index 0 becomes page 1), updates the "n/total" label and slider, and
                    // reloads marks for the new page.
                    if (core == null)
                        return;
                    HandWriteToPDF.writePageNumble = i + 1;
                    mPageNumberView.setText(String.format("%d/%d", i + 1, core.countPages()));
                    mPageSlider.setMax(core.countPages() - 1);
                    mPageSlider.setProgress(i);
                    // Marks are reloaded only after a first successful load and after the
                    // load-finished receiver is gone, so getScale has already set the page size
                    // used by the marker views.
                    if (getMarks != null && getMarks.mime != null && pdfLoadFinishReceiver == null) {
                        getMarks();
                    }
                }

                @Override
                protected void onSettle(View v) {
                    // The adapter must supply MeasureImagePageView children, since settle and
                    // unsettle cast each view to that type to add or remove its high-quality
                    // layer.
                    MeasureImagePageView pageView = ((MeasureImagePageView) v);
                    pageView.addHq();
                }

                @Override
                protected void onUnsettle(View v) {
                    ((MeasureImagePageView) v).removeHq();
                }

            };

            // Each page view comes from MeasureImageAdapter over the shared core; all later casts
            // of getDisplayedView rely on that type.
            mDocView.setAdapter(new MeasureImageAdapter(this, core));

            // With writingPageNumble at -1 the last page saved under this file name is restored,
            // defaulting to index 0.
            if (writingPageNumble == -1) {
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                mDocView.setDisplayedViewIndex(prefs.getInt("page" + mFileName, 0));
            } else {
                mDocView.setDisplayedViewIndex(writingPageNumble);
            }

        } catch (Exception e) {
            // Any exception while opening or building the reader ends here with the "file too big"
            // message, and no reader view is added.
            ToastUtils.shortgmsg(context, getString(R.string.file_toobig_not_open));
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The reader is added after the slider panel from bindViews, so it comes later in
        // rl_content's child order.
        rl_content.addView(mDocView);
        // Marking and saving are offered only when isCanMark is set. isCanMark defaults to true
        // when the intent leaves it out. GONE folds the menu's word away with it.
        if (isCanMark) {
            fab_menu.setVisibility(View.VISIBLE);
            setRight1Text(getString(R.string.save));
        } else {
            fab_menu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        markAdd();
    }


    /**
     * Builds the upload for the displayed page only. Paint images, marker views and signature
     * images each become one Mark, are serialized as JSON under "markList" beside mime_id and the
     * 1-based page, and are sent with the new image files in one multipart request.
     */
    private void markAdd() {
        // Both lists come from the displayed page view, so marks placed on other pages are not
        // part of this upload.
        List<MoveLayout> list = ((MeasureImagePageView) mDocView.getDisplayedView()).getAddViews();
        List<PaintImageData> paints = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintData();

        List<Mark> markList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<String, String>();
        UtilLog.e("tag", TimeUtil.getCurTime() + "---markAdd--" + list.size());
        String toke = SpUtils.getInstance(context).getString("token", null);
        // The document id from the last server response takes priority over the intent's id.
        map.put("mime_id", getMarks != null && getMarks.mime != null ? getMarks.mime.mime_id : mime_id);
        map.put("page", (mDocView.getDisplayedViewIndex() + 1) + "");
        // Paint entries: drawings made here are type 12 and loaded ones keep their server type;
        // each entry's page is replaced by the displayed page at the end of the loop.
        for (int i = 0; i < paints.size(); i++) {
            Mark mark = new Mark();
            if (paints.get(i).mime_mark_id != null) {
                mark.mime_mark_id = paints.get(i).mime_mark_id;
            }
            mark.page = paints.get(i).page;
            if (paints.get(i).comment != null) {
                mark.comment = paints.get(i).comment;
            }
            mark.mark_type = paints.get(i).mark_type + "";
            mark.loc_x = paints.get(i).loc_x;
            mark.loc_y = paints.get(i).loc_y;
            if (paints.get(i).user_id != null) {
                mark.user_id = paints.get(i).user_id;
            } else {
                mark.user_id = local_user_id;
            }
            mark.file_name = paints.get(i).file_name;
            mark.wide = paints.get(i).wide;
            mark.length = paints.get(i).length;
            mark.page = mDocView.getDisplayedViewIndex() + 1;
            markList.add(mark);
        }
        // Marker views: existing ones carry their server id in MoveLayout.id, while new ones have
        // none and go up without mime_mark_id.
        for (int i = 0; i < list.size(); i++) {
            Mark mark = new Mark();
            if (list.get(i).id != null) {
                mark.mime_mark_id = list.get(i).id;
            }
            mark.page = list.get(i).page;
            if (list.get(i).comment != null) {
                mark.comment = list.get(i).comment;
            }
            mark.color = list.get(i).color;
            mark.mark_type = list.get(i).type + "";
            mark.loc_x = list.get(i).loc_x;
            mark.loc_y = list.get(i).loc_y;
            if (list.get(i).user_id != null) {
                mark.user_id = list.get(i).user_id;
            } else {
                mark.user_id = local_user_id;
            }
            mark.page = mDocView.getDisplayedViewIndex() + 1;
            markList.add(mark);
        }
        // Signature and date images are sent as type "11". Their screen rectangle is converted to
        // PDF units using page 1's size, with loc_x and loc_y at the image centre.
        for (int i = 0; i < signList.size(); i++) {
            Mark mark = new Mark();
            mark.page = mDocView.getDisplayedViewIndex() + 1;
            mark.mark_type = "11";
            int[] picLocation = new int[2];
            signList.get(i).iv.getLocationOnScreen(picLocation);
            View pdfShowView = mDocView.getDisplayedView();
            int[] pdfShowViewPostion = new int[2];
            pdfShowView.getLocationOnScreen(pdfShowViewPostion);
            try {
                // Opens the file again for every signature with an owner password, only to read
                // page 1's size; that size is used whatever page is displayed.
                PdfReader reader = new PdfReader(path, "PDF".getBytes());
                Rectangle rectangle = reader.getPageSize(1);
                // Example: page 600x800, displayed view 1200x1600 at screen (0,100), image 200x100
                // at (300,500). Size 100x50; corner pdfX 150, pdfY 200; centre sent as (200,225).
                float imgScaleWidth = (float) signList.get(i).iv.getWidth() / pdfShowView.getWidth() * rectangle.getWidth();
                float imgScaleHeight = (float) signList.get(i).iv.getHeight() / pdfShowView.getHeight() * rectangle.getHeight();
                float pdfX = rectangle.getWidth() * ((float) (picLocation[0] - pdfShowViewPostion[0]) / pdfShowView.getWidth());
                float pdfY = rectangle.getHeight() * ((float) (picLocation[1] - pdfShowViewPostion[1]) / pdfShowView.getHeight());
                mark.loc_x = pdfX + imgScaleWidth / 2f;
                mark.loc_y = pdfY + imgScaleHeight / 2f;
                //计算当前图片在原始pdf尺寸上的长宽比例
                mark.wide = imgScaleWidth;
                mark.length = imgScaleHeight;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mark.user_id = local_user_id;
            // file_name is the last segment of the image path, the same name the image file is
            // uploaded under below.
            mark.file_name = signList.get(i).picPath.substring(signList.get(i).picPath.lastIndexOf("/") + 1);
            mark.page = mDocView.getDisplayedViewIndex() + 1;
            markList.add(mark);
        }

        map.put("markList", JsonUtils.toJSonStr(markList));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            UtilLog.e("tag", entry.getKey() + "的值" + entry.getValue());
        }
        ArrayList<File> filelist = new ArrayList<File>();
        // Only type 12 drawings stored locally are uploaded as files; paths starting with "http"
        // were loaded from the server and are sent back only as JSON rows.
        for (int i = 0; i < paints.size(); i++) {
            if (!StringUtil.isNullOrEmpty(paints.get(i).path)) {
                if (!paints.get(i).path.startsWith("http")) {
                    if (12 == paints.get(i).mark_type) {
                        filelist.add(new File(paints.get(i).path));
                    }
                }
            }
        }
        // Every signature and date image is attached, in signList order.
        for (int i = 0; i < signList.size(); i++) {
            UtilLog.e("tag", signList.get(i).picPath + "--");
            filelist.add(new File(signList.get(i).picPath));
        }
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        // Each save uses its own request queue, stopped in both callbacks once the single request
        // finishes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest mRequest = new MultipartRequest(ConstantUtils.markAdd, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                mQueue.stop();
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
            }

        }, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                UtilLog.e("tag", "返回的结果" + o);
                dialog.dismiss();
                mQueue.stop();
                try {
                    org.json.JSONObject json = new org.json.JSONObject(o.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // On success placed signatures are also written into the file (SubmitPdf,
                    // which then returns its path and closes), and the signature overlays and
                    // signList are cleared so they are not uploaded again. Marks are then reloaded
                    // from the server, and the caller gets RESULT_OK.
                    if ("200".equals(errcode)) {
                        if (!signList.isEmpty()) new SubmitPdf(new RuijinSavePdf(path, out_path, signList, mDocView.getDisplayedView())).execute();
                        rl_sign.removeAllViews();
                        signList.clear();
                        ToastUtils.shortgmsg(context, getString(R.string.uploaded_successfully));
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        getMarks();
                    } else {
                        // A non-200 errcode shows the server's msg and keeps the page and
                        // signature overlays as they are.
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (Exception e) {
                    // Malformed response JSON is reported as a network error.
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                }
            }

        }, "addFiles", filelist, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }

        };
        // 100000 ms timeout with zero retries, so a slow multipart upload is never sent twice.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                1.0F));
        mQueue.add(mRequest);
    }


    /**
     * Does nothing without an open document or when already shown. It refreshes the label and
     * slider for the displayed page, then slides the slider up from its own height to 0 over 200
     * ms.
     */
    public void showButtons() {
        if (core == null)
            return;
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            // Update page number text and slider
            int index = mDocView.getDisplayedViewIndex();
            updatePageNumView(index);
            mPageSlider.setMax(core.countPages() - 1);
            mPageSlider.setProgress(index);

            Animation anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mPageSlider.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageNumberView.setVisibility(View.VISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);
        }
    }

    /**
     * Slides the slider down by its height over 200 ms and makes it INVISIBLE at the end, so the
     * panel keeps its layout space.
     */
    public void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            Animation anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mPageSlider.setVisibility(View.INVISIBLE);
                }
            });
            mPageSlider.startAnimation(anim);
        }
    }

    /**
     * Writes "page/total" with a 1-based page: index 0 of 12 pages gives "1/12".
     */
    public void updatePageNumView(int index) {
        if (core == null)
            return;
        mPageNumberView.setText(String.format("%d/%d", index + 1, core.countPages()));
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // The receiver is still registered here only if the load-finished broadcast never came.
        if (pdfLoadFinishReceiver != null) {
            unregisterReceiver(pdfLoadFinishReceiver);
            pdfLoadFinishReceiver = null;
        }
        // signList is static, so it is cleared here to keep signatures from leaking into the next
        // instance; core is destroyed and set to null for the same reason.
        signList.clear();
        if (core != null) {
            core.onDestroy();
        }
        core = null;
        ReaderView.NoTouch = true;
        super.onDestroy();
    }


    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Dragging only updates the label; the page changes once the thumb is released.
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDocView.setDisplayedViewIndex(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePageNumView(progress);
            }
        });
        // Tapping the menu button only opens or closes the action buttons.
        fab_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fab_menu.isDraftable()) {
                    fab_menu.setImageResource(R.drawable.pdf_menu);
                } else {
                    fab_menu.setImageResource(R.drawable.pdf_menu);
                }
                AnimationUtil.slideButtons(BasePdfMarkActivity.this, fab_menu);
            }
        });
        // Brush tool: opens the paint popup, hides the signature layer and closes the marker
        // toolbar if it is open.
        fab_menu_paint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, getString(R.string.brush));
                showPwPaint();
                rl_sign.setVisibility(View.INVISIBLE);
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence();
                AnimationUtil.slideButtons(BasePdfMarkActivity.this, fab_menu);
            }
        });
        // Marker tool: hides the signature and drawing layers, then opens the full shape toolbar
        // (type -1).
        fab_menu_biaozhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, getString(R.string.sign));
                rl_sign.setVisibility(View.INVISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                showBiaoZhuPw(-1);

                AnimationUtil.slideButtons(BasePdfMarkActivity.this, fab_menu);
            }
        });
        // Signature tool: shows the signature layer, then getSignature either downloads the stored
        // signature or opens the signature screen.
        fab_menu_qianming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.shortgmsg(context, getString(R.string.autograph));
                rl_sign.setVisibility(View.VISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                AnimationUtil.slideButtons(BasePdfMarkActivity.this, fab_menu);
                getSignature();
            }
        });
        // Photo tool: same as the marker tool, but type 13 makes the toolbar show only the photo
        // row.
        fab_menu_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_sign.setVisibility(View.INVISIBLE);
                if (tyv_pdf.getVisibility() == View.VISIBLE) {
                    tyv_pdf.setVisibility(View.INVISIBLE);
                }
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
                showBiaoZhuPw(13);

                AnimationUtil.slideButtons(BasePdfMarkActivity.this, fab_menu);

            }
        });
    }


    /**
     * Builds a new bottom popup on each call and resets the displayed page's brush to red at width
     * 9. Undo, size, colour, cancel and confirm all act on the brush of whatever page is displayed
     * when they are tapped.
     */
    private void showPwPaint() {

        paint_color = getResources().getColor(R.color.paint_red_pdf);
        pw_paint = new PopupWindow();
        pw_paint.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_paint.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_paint, null);
        //画笔颜色的控制条
        SeekBar sb_paint_size = (SeekBar) view.findViewById(R.id.sb_paint);
        ImageView iv_paint_cancle = (ImageView) view.findViewById(R.id.iv_paint_cancle);
        final LinearLayout ll_paint_size = (LinearLayout) view.findViewById(R.id.ll_paint_size);
        ImageView iv_pdf_cha = (ImageView) view.findViewById(R.id.iv_pdf_cha);
        ImageView iv_pdf_duigou = (ImageView) view.findViewById(R.id.iv_pdf_duigou);
        paint_width = 9;
        ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(getResources().getColor(R.color.paint_red_pdf));
        ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(9.0F);
        ll_paint_size.getChildAt(0).setSelected(true);
        // Undo, then the current width and colour are set again so later strokes keep them.
        iv_paint_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().undo();
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
            }
        });
        // Size button i sets width to 9 plus the pixel size of 3*i dp: button 0 gives 9, and
        // button 2 gives 9 plus the pixel size of 6 dp.
        for (int i = 0; i < ll_paint_size.getChildCount(); i++) {
            final int finalI = i;
            ll_paint_size.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < ll_paint_size.getChildCount(); j++) {
                        ll_paint_size.getChildAt(j).setSelected(false);
                    }
                    ll_paint_size.getChildAt(finalI).setSelected(true);
                    paint_width = Util.dip2px(context, finalI * 3) + 9;
                    ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                    ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
                }
            });
        }

        // The colour bar starts at 1, inside the red band, to match the red set above.
        sb_paint_size.setProgress(1);
        sb_paint_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                UtilLog.e("tag", seekBar.getProgress() + "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UtilLog.e("tag", seekBar.getProgress() + "onStopTrackingTouch");
                int progress = seekBar.getProgress();
                // Colour in bands of 16 progress steps: 0-15 red, 16-31 yellow, 32-47 green, 48-63
                // light blue, 64-79 blue, 80-96 violet. Progress 50 gives light blue; a value
                // above 96 keeps the previous colour.
                if (progress >= 0 && progress < 16) {
                    paint_color = getResources().getColor(R.color.paint_red_pdf);

                } else if (16 <= progress && progress < 16 + 16) {
                    paint_color = getResources().getColor(R.color.paint_yellow_pdf);
                } else if (32 <= progress && progress < 32 + 16) {
                    paint_color = getResources().getColor(R.color.paint_green_pdf);
                } else if (48 <= progress && progress < 48 + 16) {
                    paint_color = getResources().getColor(R.color.paint_light_blue_pdf);
                } else if (64 <= progress && progress < 64 + 16) {
                    paint_color = getResources().getColor(R.color.paint_blue_pdf);
                } else if (80 <= progress && progress <= 80 + 16) {
                    paint_color = getResources().getColor(R.color.paint_violet_pdf);
                }
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintWidth(paint_width);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().setPaintColor(paint_color);
            }
        });
        // Cancel drops the drawing in progress and closes the popup.
        iv_pdf_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).removePaint();
                if (pw_paint != null && pw_paint.isShowing()) {
                    pw_paint.dismiss();
                }
            }
        });
        // Confirm saves the stroke's bounding box as an image named by the current time, then adds
        // it as a type 12 paint image centred on that box. Example: minX 100, maxX 300 give width
        // 200 and centre x 300 - 100 = 200.
        iv_pdf_duigou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.centermsg(context, getString(R.string.save));
                int minX = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().minX;
                int minY = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().minY;
                int maxX = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().maxX;
                int maxY = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().maxY;
                String path = ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().saveToSDCard(TimeUtil.createTime(TimeUtil.getCurTime(), TimeUtil.ZI_YMD_HMS), maxX - minX, maxY - minY, 2.0F);
                ((MeasureImagePageView) mDocView.getDisplayedView()).getPaintIntence().redo();
                if (pw_paint != null && pw_paint.isShowing()) {
                    pw_paint.dismiss();
                }
                addPaintToPdf(path, maxX - minX, maxY - minY, maxX - (maxX - minX) / 2, maxY - (maxY - minY) / 2);
                ((MeasureImagePageView) mDocView.getDisplayedView()).removePaint();
                UtilLog.e("tag", "path" + path);
            }
        });
        pw_paint.setContentView(view);
        pw_paint.setBackgroundDrawable(null);
        pw_paint.setFocusable(false);
        pw_paint.setOutsideTouchable(false);
        pw_paint.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_paint.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Places a freshly drawn image. Screen sizes and centre are turned into PDF units by
     * multiplying by sclaeX or sclaeY and dividing by the current zoom. Example: sclaeX 0.5, zoom
     * 2, width 200 px gives 50. Until getScale has run, sclaeX and sclaeY are 0 and every stored
     * value becomes 0.
     */
    private void addPaintToPdf(String path, float width, float height, float loc_x, float loc_y) {
        final ImageView iv_paint = new ImageView(context);
        final PaintImageData data = new PaintImageData();
        data.wide = (int) (sclaeX * width / mDocView.getmScale());
        data.length = (int) (sclaeY * height / mDocView.getmScale());
        UtilLog.e("tag", data.wide + "--" + data.length);
        data.pdfwidth = (int) pdfwidth;
        data.pdfheight = (int) pdfheight;
        data.loc_x = (int) (sclaeX * loc_x / mDocView.getmScale());
        data.loc_y = (int) (sclaeY * loc_y / mDocView.getmScale());
        data.path = path;
        data.mark_type = 12;
        data.istemporary = true;
        data.page = ((MeasureImagePageView) mDocView.getDisplayedView()).getPage() + 1;
        data.file_name = path.substring(path.lastIndexOf("/") + 1);
        UtilLog.e("tag", "path---" + path + "--" + data.loc_x + "--" + data.loc_y);
        // The view is laid out around the screen centre with 10 px extra on each side, and
        // measured at the bare image size.
        iv_paint.layout((int) (loc_x - width / 2f - 10), (int) (loc_y - height / 2f - 10), (int) (width / 2f + loc_x + 10), (int) (height / 2f + loc_y + 10));
        iv_paint.measure((int) width, (int) height);
        if (path.startsWith("http")) {
            ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    iv_paint.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
            });
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, iv_paint);
        }


        ((MeasureImagePageView) mDocView.getDisplayedView()).addPaintView(iv_paint, data);
    }

    /**
     * Places a paint image loaded from the server. Its stored size and position are copied as they
     * are, with no scale conversion, and it is marked not temporary with its server id and owner
     * kept.
     */
    private void addPaintToPdf(GetMarks.Mime.Mark mark) {
        final ImageView iv_paint = new ImageView(context);
        final PaintImageData data = new PaintImageData();
        data.wide = mark.wide;
        data.length = mark.length;
        data.pdfwidth = (int) pdfwidth;
        data.pdfheight = (int) pdfheight;
        data.loc_x = (int) mark.loc_x;
        data.loc_y = (int) mark.loc_y;
        data.path = mark.mime;
        // parseInt throws on a non-numeric type; parseMarks calls this only for types 11 and 12.
        data.mark_type = Integer.parseInt(mark.mark_type);
        data.file_name = mark.mime.substring(mark.mime.lastIndexOf("/") + 1);
        data.user_id = mark.user_id;
        data.page = mark.page;
        data.istemporary = false;
        data.mime_mark_id = mark.mime_mark_id;
        iv_paint.layout((int) (mark.loc_x - mark.wide / 2f - 10), (int) (mark.loc_y - mark.length / 2f - 10), (int) (mark.loc_x + mark.wide / 2f + 10), (int) (mark.loc_y + mark.length / 2f + 10));
        iv_paint.measure((int) mark.wide, (int) mark.length);
        if (mark.mime.startsWith("http")) {
            ImageLoader.getInstance().loadImage(mark.mime, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    iv_paint.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
            });
        } else {
            ImageLoader.getInstance().displayImage("file://" + mark.mime, iv_paint);
        }
        ((MeasureImagePageView) mDocView.getDisplayedView()).addPaintView(iv_paint, data);
    }

    /**
     * 显示标注的窗口
     */
    private void showBiaoZhuPw(final int type) {

        // Type 13 hides the shape and equipment rows and shows only the photo row; any other type
        // shows the default toolbar from the layout.
        pw_biao_zhu = new PopupWindow();
        pw_biao_zhu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_biao_zhu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_buttom, null);
        final LinearLayout ll_image_overlays = (LinearLayout) view.findViewById(R.id.ll_image_overlays);
        LinearLayout ll_equipment = (LinearLayout) view.findViewById(R.id.ll_equipment);
        LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
        SquareLayout sl_location = (SquareLayout) view.findViewById(R.id.sl_location);
        SquareLayout sl_yuan = (SquareLayout) view.findViewById(R.id.sl_yuan);
        SquareLayout sl_sanjiao = (SquareLayout) view.findViewById(R.id.sl_sanjiao);
        SquareLayout sl_zhengfangxing = (SquareLayout) view.findViewById(R.id.sl_zhengfangxing);
        SquareLayout sl_xingxing = (SquareLayout) view.findViewById(R.id.sl_xingxing);
        SquareLayout sl_camera = (SquareLayout) view.findViewById(R.id.sl_camera);
        SquareLayout sl_sensor = (SquareLayout) view.findViewById(R.id.sl_sensor);
        SquareLayout sl_power_box = (SquareLayout) view.findViewById(R.id.sl_power_box);
        SquareLayout sl_indicator = (SquareLayout) view.findViewById(R.id.sl_indicator);
        SquareLayout sl_duigou = (SquareLayout) view.findViewById(R.id.sl_duigou);
        SquareLayout sl_cha = (SquareLayout) view.findViewById(R.id.sl_cha);
        SquareLayout sl_photo = (SquareLayout) view.findViewById(R.id.sl_photo);
        TextView tv_pdf_title = (TextView) view.findViewById(R.id.tv_pdf_title);
        ImageView iv_pdf_cha = (ImageView) view.findViewById(R.id.iv_pdf_cha);
        ImageView iv_pdf_duigou = (ImageView) view.findViewById(R.id.iv_pdf_duigou);
        if (type == 13) {
            ll_equipment.setVisibility(View.GONE);
            ll_image_overlays.setVisibility(View.GONE);
            ll_photo.setVisibility(View.VISIBLE);
        }
        // Shape button i sets addViewType to i for 0 to 6, so a row with more children keeps the
        // previous type for them. Every choice then arms one tap.
        for (int i = 0; i < ll_image_overlays.getChildCount(); i++) {
            final int finalI = i;
            ll_image_overlays.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < ll_image_overlays.getChildCount(); j++) {
                        ll_image_overlays.getChildAt(j).setSelected(false);
                    }
                    ll_image_overlays.getChildAt(finalI).setSelected(true);
                    switch (finalI) {
                        case 0:
                            addViewType = 0;
                            break;
                        case 1:
                            addViewType = 1;
                            break;
                        case 2:
                            addViewType = 2;
                            break;
                        case 3:
                            addViewType = 3;
                            break;
                        case 4:
                            addViewType = 4;
                            break;
                        case 5:
                            addViewType = 5;
                            break;
                        case 6:
                            addViewType = 6;
                            break;
                    }
                    setCanTouch();
                }
            });
        }
        // Confirm makes this page's temporary markers permanent with temToformal; cancel drops
        // them with clearTemporary. Either way the toolbar closes.
        iv_pdf_duigou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).temToformal();
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
            }
        });
        iv_pdf_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeasureImagePageView) mDocView.getDisplayedView()).clearTemporary();
                if (pw_biao_zhu != null && pw_biao_zhu.isShowing()) {
                    pw_biao_zhu.dismiss();
                }
            }
        });
        // The photo cell arms a tap that places a type 13 marker.
        sl_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addViewType = 13;
                setCanTouch();
            }
        });
        pw_biao_zhu.setContentView(view);
        pw_biao_zhu.setBackgroundDrawable(null);
        pw_biao_zhu.setFocusable(false);
        pw_biao_zhu.setOutsideTouchable(false);
        pw_biao_zhu.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_biao_zhu.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Arms one marker placement. Temporary markers not yet confirmed are discarded, then a touch
     * listener on the displayed page places a marker at the next ACTION_DOWN and disarms itself.
     */
    private void setCanTouch() {
        isTouchable = true;
        ((MeasureImagePageView) mDocView.getDisplayedView()).clearTemporary();
        mDocView.getDisplayedView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isTouchable) {
                            UtilLog.e("tag", event.getX() + "--" + event.getY());
                            addBiaoZhuView(addViewType, event.getX(), event.getY());
                            isTouchable = false;
                        }
                        break;
                }
                // Returning false lets the page view handle the same touch as usual.
                return false;
            }
        });
    }

    /**
     * Creates a new, movable temporary marker. The tap point is converted to PDF units like paint
     * images: with sclaeX 0.5 and zoom 2, a tap at x 400 stores loc_x 100. The page is 1-based and
     * the zoom at placement is kept in newscale.
     */
    private void addBiaoZhuView(int addViewType, final float x, final float y) {
        final MoveLayout moveLayout = new MoveLayout(context);
        moveLayout.loc_x = sclaeX * x / mDocView.getmScale();
        moveLayout.loc_y = sclaeY * y / mDocView.getmScale();
        UtilLog.e("tag", "--" + mDocView.getmScale() + "--moveLayout.loc_x" + moveLayout.loc_x + "--" + mDocView.getDisplayedViewIndex());
        moveLayout.page = ((MeasureImagePageView) mDocView.getDisplayedView()).getPage() + 1;
        moveLayout.type = addViewType;
        moveLayout.newscale = mDocView.getmScale();
        moveLayout.pdfwidth = pdfwidth;
        moveLayout.pdfheight = pdfheight;
        moveLayout.istemporary = true;
        // Tapping a new marker opens the detail popup with the task and photo sections hidden,
        // since a marker not yet saved has no server id.
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilLog.e("tag", "走过");
                if (pw_overlay_top == null) {
                    pw_overlay_top = new PopupWindow(context);
                    pw_overlay_top.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw_overlay_top.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                }
                View view = View.inflate(context, R.layout.pw_show_overlay, null);
                ImageView iv_view_type = (ImageView) view.findViewById(R.id.iv_view_type);
                final EditText et_view_name = (EditText) view.findViewById(R.id.et_view_name);
                ImageView iv_delete_view = (ImageView) view.findViewById(R.id.iv_delete_view);
                ImageView iv_photo_manage = (ImageView) view.findViewById(R.id.iv_photo_manage);
                ViewPager vp_photo = (ViewPager) view.findViewById(R.id.vp_photo);
                LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
                Button bt_guajie = (Button) view.findViewById(R.id.bt_guajie);
                bt_guajie.setVisibility(View.GONE);
                iv_photo_manage.setVisibility(View.GONE);
                ll_photo.setVisibility(View.GONE);
                vp_photo.setVisibility(View.GONE);
                if (moveLayout.comment != null) {
                    et_view_name.setText(moveLayout.comment);
                }
                // Type to header icon: 0 location, 1 circle, 2 triangle, 3 square, 4 star, 5 tick,
                // 6 cross, 7 camera, 8 sensor, 9 power box, 10 indicator, 13 photo; other types
                // get no icon.
                if (moveLayout.type == 2) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_sanjiao));
                } else if (moveLayout.type == 1) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_yuan));
                } else if (moveLayout.type == 0) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_location));
                } else if (moveLayout.type == 3) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_zhengfangxing));
                } else if (moveLayout.type == 4) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_xingxing));
                } else if (moveLayout.type == 5) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_duigou));
                } else if (moveLayout.type == 6) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_cha));
                } else if (moveLayout.type == 7) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_camera));
                } else if (moveLayout.type == 8) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_sensor));
                } else if (moveLayout.type == 9) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_power_box));
                } else if (moveLayout.type == 10) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_indicator));

                } else if (moveLayout.type == 13) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_photo));
                }
                // Delete removes the marker's data by its tag from the displayed page and closes
                // the popup.
                iv_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilLog.e("tag", "删除");
                        ((MeasureImagePageView) mDocView.getDisplayedView()).removeData(moveLayout.getTag() + "");
                        pw_overlay_top.dismiss();
                    }
                });
                // The popup spans the screen width below R.id.view and dims the window to 0.7. On
                // dismiss, alpha returns to 1 and the text is saved as the comment only when
                // non-empty, so clearing the field keeps the old comment.
                int width = Util.getScreenWidth(context);
                pw_overlay_top.setWidth(width);
                pw_overlay_top.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw_overlay_top.setContentView(view);
                pw_overlay_top.setBackgroundDrawable(new BitmapDrawable());
                pw_overlay_top.setFocusable(true);
                pw_overlay_top.setOutsideTouchable(true);
                View showiew = findViewById(R.id.view);
                pw_overlay_top.showAsDropDown(showiew);
                Util.setScreenAlpha(BasePdfMarkActivity.this, 0.7f);
                pw_overlay_top.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!StringUtil.isNullOrEmpty(et_view_name.getText().toString())) {
                            moveLayout.comment = et_view_name.getText().toString();
                        }
                        Util.setScreenAlpha(BasePdfMarkActivity.this, 1f);
                    }
                });
            }
        });
        ((MeasureImagePageView) mDocView.getDisplayedView()).addChildView(moveLayout);

    }

    /**
     * Shows a marker loaded from the server at its stored PDF coordinates. It cannot be moved and
     * keeps its id, comment, colour and owner so markAdd sends it back unchanged. Its popup also
     * lists linked tasks, or photos for type 13.
     */
    private void addBiaoZhuView(final GetMarks.Mime.Mark mark) {
        final int width = Util.getScreenWidth(context);
        final int height = Util.getScreenHeight(context);
        final MoveLayout moveLayout = new MoveLayout(context);
        moveLayout.setCanMove(false);

        moveLayout.loc_x = mark.loc_x ;
        moveLayout.loc_y = mark.loc_y ;
        UtilLog.e("tag", "viewdata--" + mDocView.getmScale() + "--" + moveLayout.loc_x + "--" + pdfwidth + "--" + pdfheight);
        moveLayout.page = mark.page;
        moveLayout.type = Integer.parseInt(mark.mark_type);
        moveLayout.newscale = mDocView.getmScale();
        moveLayout.pdfwidth = pdfwidth;
        moveLayout.pdfheight = pdfheight;
        moveLayout.istemporary = false;
        moveLayout.id = mark.mime_mark_id;
        moveLayout.comment = mark.comment;
        moveLayout.color = mark.color;
        moveLayout.user_id = mark.user_id;
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilLog.e("tag", "走过");
                if (pw_overlay_top == null) {
                    pw_overlay_top = new PopupWindow(context);
                    pw_overlay_top.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw_overlay_top.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                }
                View view = View.inflate(context, R.layout.pw_show_overlay, null);
                ImageView iv_view_type = (ImageView) view.findViewById(R.id.iv_view_type);
                final EditText et_view_name = (EditText) view.findViewById(R.id.et_view_name);
                ImageView iv_delete_view = (ImageView) view.findViewById(R.id.iv_delete_view);
                final ImageView iv_photo_manage = (ImageView) view.findViewById(R.id.iv_photo_manage);
                ViewPager vp_photo = (ViewPager) view.findViewById(R.id.vp_photo);
                LinearLayout ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
                final Button bt_guajie = (Button) view.findViewById(R.id.bt_guajie);
                lv_guajieTask = (ListView) view.findViewById(R.id.lv_task);
                if (moveLayout.comment != null) {
                    et_view_name.setText(moveLayout.comment);
                }
                if (moveLayout.type == 2) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_sanjiao));
                } else if (moveLayout.type == 1) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_yuan));
                } else if (moveLayout.type == 0) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_location));
                } else if (moveLayout.type == 3) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_zhengfangxing));
                } else if (moveLayout.type == 4) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_xingxing));
                } else if (moveLayout.type == 5) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_duigou));
                } else if (moveLayout.type == 6) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_cha));
                } else if (moveLayout.type == 7) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_camera));
                } else if (moveLayout.type == 8) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_sensor));
                } else if (moveLayout.type == 9) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_power_box));
                } else if (moveLayout.type == 10) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_indicator));

                } else if (moveLayout.type == 13) {
                    iv_view_type.setBackground(getResources().getDrawable(R.drawable.pdf_title_photo));
                }
                // Photo markers (13) show a pager of their photos; every other type shows its task
                // list and the link-task button.
                if (moveLayout.type == 13) {
                    bt_guajie.setVisibility(View.GONE);
                    lv_guajieTask.setVisibility(View.GONE);
                    // The previous marker's photos are cleared, through the old adapter, before a
                    // new adapter is made, so they do not appear while this marker's photos load.
                    if (mimes != null && mimes.size() > 0) {
                        mimes.clear();
                        photoAdapter.notifyDataSetChanged();
                    }
                    iv_photo_manage.setVisibility(View.VISIBLE);
                    vp_photo.setVisibility(View.VISIBLE);
                    // The pager is half the screen wide and a third high, with a quarter-width
                    // left margin that centres it. Clipping is off so neighbouring pages show
                    // beside it.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, height / 3);
                    params.setMargins(width / 4, 0, 0, 0);
                    vp_photo.setLayoutParams(params);
                    photoAdapter = new PhotoAdapter();
                    vp_photo.setClipChildren(false);
                    ll_photo.setClipChildren(false);
                    vp_photo.setAdapter(photoAdapter);
                    vp_photo.setPageTransformer(true, new ZoomOutPageTransformer());
                    vp_photo.setOffscreenPageLimit(2);
                    vp_photo.setPageMargin(100);
                    getMarkPhoto(mark.mime_mark_id);
                } else {
                    iv_photo_manage.setVisibility(View.GONE);
                    vp_photo.setVisibility(View.GONE);
                    getMarkTask(mark.mime_mark_id);
                }
                // Starts task assignment for this mark with type "3". The mark id is kept in
                // biaozhu_mime_mark_id so onActivityResult can reload its task list after a
                // successful assignment.
                bt_guajie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        biaozhu_mime_mark_id = mark.mime_mark_id;
                        Intent intent = new Intent(context, AssignScheduleTaskActivity.class);
                        intent.putExtra("type", "3");
                        intent.putExtra("mime_mark_id", biaozhu_mime_mark_id);
                        intent.putExtra("design_document_id", mime_id);
                        intent.putExtra("pdf_name", pdf_name);
                        startActivityForResult(intent, TO_GUJIE_TASK);

                    }
                });
                // The photo manager icon follows the same GB/US locale rule as the menu icons.
                boolean isEnglish = false;
                if (context.getResources().getConfiguration().locale.getCountry().equals("GB") ||
                        context.getResources().getConfiguration().locale.getCountry().equals("US")) {
                    isEnglish = true;
                }
                if (isEnglish) {
                    iv_photo_manage.setImageResource(R.drawable.en_photo_manager);
                } else {
                    iv_photo_manage.setImageResource(R.drawable.photo_manager);
                }
                // Opens the photo manager for this mark with the photos loaded so far; the detail
                // popup is closed first.
                iv_photo_manage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.shortgmsg(context, getString(R.string.image_management));
                        if (pw_overlay_top != null && pw_overlay_top.isShowing()) {
                            pw_overlay_top.dismiss();
                        }
                        Intent intent = new Intent(context, PdfMarkMimeUploadActivity.class);
                        intent.putExtra("mime_mark_id", mark.mime_mark_id);
                        intent.putExtra("mimes", (Serializable) mimes);
                        startActivityForResult(intent, ADD_FILE);
                    }
                });
                iv_delete_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilLog.e("tag", "删除");
                        ((MeasureImagePageView) mDocView.getDisplayedView()).removeData(moveLayout.getTag() + "");
                        pw_overlay_top.dismiss();
                    }
                });
                pw_overlay_top.setWidth(width);
                pw_overlay_top.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw_overlay_top.setContentView(view);
                pw_overlay_top.setBackgroundDrawable(new BitmapDrawable());
                pw_overlay_top.setFocusable(true);
                pw_overlay_top.setOutsideTouchable(true);
                View showiew = findViewById(R.id.view);
                pw_overlay_top.showAsDropDown(showiew);
                Util.setScreenAlpha(BasePdfMarkActivity.this, 0.7f);
                pw_overlay_top.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!StringUtil.isNullOrEmpty(et_view_name.getText().toString())) {
                            moveLayout.comment = et_view_name.getText().toString();
                        }
                        Util.setScreenAlpha(BasePdfMarkActivity.this, 1f);
                    }
                });
            }
        });
        ((MeasureImagePageView) mDocView.getDisplayedView()).addChildView(moveLayout);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A signature drawn on BaseSignatureActivity is added as two draggable views: the
        // signature image 50 dp from the top, and a picture of today's date 100 dp from the top.
        // Both take the count before adding as their index, so each signature adds two signList
        // entries and markAdd sends both as type 11.
        if (requestCode == TO_SIGN && resultCode == RESULT_OK) {

            int signPicSize = signList.size();

            String signPath = data.getStringExtra("path");
            RuiJinDragScaleView scaleView = new RuiJinDragScaleView(BasePdfMarkActivity.this, null, signPath,
                    0, signPicSize);
            // The signature is fitted within the screen less 100 dp in each direction; the date
            // picture is fitted to the full screen and given 20 dp more height.
            int[] picSize = getPicShowRightSize(signPath);
            RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(picSize[0], picSize[1]);
            scaleParams.topMargin = Util.dip2px(context, 50);
            scaleParams.leftMargin = Util.dip2px(context, 00);
            scaleView.setLayoutParams(scaleParams);
            rl_sign.addView(scaleView, scaleParams);
            signList.add(scaleView);
            // The current time in seconds is formatted as a date and rendered into an image file
            // by TextToPicUtil.
            String signTime = TimeUtil.parseTimeYmd(context, System.currentTimeMillis() / 1000 + "");
            String signTimePicPath = TextToPicUtil.toPic(context, signTime);
            RuiJinDragScaleView timeDragScaleView = new RuiJinDragScaleView(BasePdfMarkActivity.this, null, signTimePicPath,
                    1, signPicSize);
            int[] signTimePicSize = getDateRightSize(signTimePicPath);
            RelativeLayout.LayoutParams timesSaleParams = new RelativeLayout.LayoutParams(signTimePicSize[0], signTimePicSize[1] + Util.dip2px(BasePdfMarkActivity.this, 20));
            timesSaleParams.topMargin = Util.dip2px(context, 100);
            timesSaleParams.leftMargin = Util.dip2px(context, 00);
            timeDragScaleView.setLayoutParams(timesSaleParams);

            rl_sign.addView(timeDragScaleView, timesSaleParams);
            signList.add(timeDragScaleView);
        } else if (requestCode == TO_GUJIE_TASK && resultCode == RESULT_OK) {
            // After a task was linked, the same mark's task list is fetched again.
            getMarkTask(biaozhu_mime_mark_id);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the file name ("/a/b/c.pdf" gives "c.pdf", a path with no slash is used whole), then
     * opens the document into the static core. Returns null if MuPDFCore cannot open it.
     */
    private MuPDFCore openFile(String path) {
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = new String(lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1));
        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(path);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * 获取当前mark
     */
    private void getMarks() {
        // URL is base/mime_id/page with a 1-based page, so index 0 requests page 1. The GET sends
        // the token header plus the common headers, and responses are cached for 1000 ms.
        String url = ConstantUtils.getMarks + "/" + mime_id + "/" + (mDocView.getDisplayedViewIndex() + 1);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Util.putRequestParamsHeader(context, params);
        UtilLog.e("tag", "进入");
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "zhazha" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as the string "200" and msg holds the payload JSON. Any
                    // other errcode is ignored without a message, and a malformed body is only
                    // logged.
                    if (errcode.equals("200")) {
                        getMarks = JsonUtils.ToGson(msg, GetMarks.class);
                        if (getMarks.mime != null) {
                            parseMarks(getMarks.mime);
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 处理标注
     *
     * @param mime
     */
    private void parseMarks(GetMarks.Mime mime) {
        ((MeasureImagePageView) mDocView.getDisplayedView()).clearAddViews();
        // The displayed page's added views were cleared just before, so reloading does not
        // duplicate markers. Marks are filtered by mime_mark_id when given, then drawn by type.
        if (mime.marks != null && mime.marks.size() > 0) {
            // In-place filter: after a removal, i-- makes the next pass look at the element that
            // moved into slot i. Ids [a,b,c] with mime_mark_id b: a removed, b kept, c removed,
            // leaving [b]. The held response list is changed too.
            if (!StringUtil.isNullOrEmpty(mime_mark_id)) {
                for (int i = 0; i < mime.marks.size(); i++) {
                    GetMarks.Mime.Mark mark = mime.marks.get(i);
                    if (!mime_mark_id.equals(mark.mime_mark_id)) {
                        mime.marks.remove(i);
                        i--;
                    }
                }
            }

            if (mime.marks != null && mime.marks.size() > 0) {
                for (int i = 0; i < mime.marks.size(); i++) {
                    String mark_type = mime.marks.get(i).mark_type;
                    UtilLog.e("tag", mark_type);
                    if (mark_type != null) {
                        // Types 11 and 12 are images and go to addPaintToPdf; 13 and values below
                        // 11 become markers; anything else, such as 14, is skipped. A null type is
                        // skipped as well.
                        if (Integer.parseInt(mark_type) != 12 && Integer.parseInt(mark_type) != 11) {
                            if (Integer.parseInt(mark_type) < 11 || Integer.parseInt(mark_type) == 13) {
                                addBiaoZhuView(mime.marks.get(i));
                            }
                        } else {
                            addPaintToPdf(mime.marks.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the photos of one mark. The list is replaced and the pager refreshed only while a
     * photo adapter exists; with no adapter or no photos a "no files" message is shown.
     */
    private void getMarkPhoto(String mime_mark_id) {
        String url = ConstantUtils.getMarkMimes + "/" + mime_mark_id;

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        UtilLog.e("tag", "进入");
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "getMarkMimes" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetMarkMimes getMarkMimes = JsonUtils.ToGson(msg, GetMarkMimes.class);
                        if (getMarkMimes.mimes != null) {
                            if (photoAdapter != null) {
                                mimes = getMarkMimes.mimes;
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.shortgmsg(context, getString(R.string.no_files));
                            }
                        } else {
                            ToastUtils.shortgmsg(context, getString(R.string.no_files));
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pager adapter that reads the mimes field on every call, so replacing the list and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    public class PhotoAdapter extends PagerAdapter {

        BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public int getCount() {
            return mimes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is sized half the screen wide and a third high, like the pager. The same
            // placeholder image is shown while loading and on failure, with the photo's remark
            // below it.
            View view = View.inflate(context, R.layout.item_photo_pdf, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_mime);
            TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            int width = Util.getScreenWidth(context);
            int height = Util.getScreenHeight(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 2, height / 3);
            imageView.setLayoutParams(params);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
            bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
            bitmapUtils.display(imageView,
                    mimes.get(position).mime);
            tv_remark.setText(mimes.get(position).remark);
            ((ViewPager) container).addView(view, params);
            return view;

        }

        /**
         * The cast requires item_photo_pdf's root view to be a SquareLayout.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((SquareLayout) object);
        }
    }

    /**
     * 获取标注的任务
     *
     * @param mime_mark_id
     */
    private void getMarkTask(String mime_mark_id) {
        // Cache expiry 0 makes the list fetched after a task assignment fresh, not a cached copy.
        // The result fills the list of the latest detail popup; a non-200 reply is shown through
        // shortErrorMsg with its errcode.
        String url = ConstantUtils.getMarkTasks + "/" + mime_mark_id;

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        UtilLog.e("tag", "进入");
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                loadSuccess();
                UtilLog.e("tag", "tag" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        TaskResult taskResult = JsonUtils.ToGson(msg, TaskResult.class);
                        lv_guajieTask.setAdapter(new TaskAdapter(context, taskResult.tasks));

                    } else {

                        ToastUtils.shortErrorMsg(context, errcode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();

            }
        });
    }


    /**
     * Task rows with view holder reuse. Status 0 to 5 map to undistributed, allocated, in
     * execution, confirmed, yiqueren and rejected labels. Tapping a row opens its task detail by
     * sm_task_id.
     */
    class TaskAdapter extends BaseListAdapter<TaskResult.Task> {

        public TaskAdapter(Context context, List<TaskResult.Task> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pdf_mark_task, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TaskResult.Task task = list.get(position);
            viewHolder.tv.setText(task.task_name);
            if (task.status == 0) {
                viewHolder.tv_state.setText(getString(R.string.undistributed));
            } else if (task.status == 1) {
                viewHolder.tv_state.setText(getString(R.string.allocated));
            } else if (task.status == 2) {
                viewHolder.tv_state.setText(getString(R.string.in_execution));
            } else if (task.status == 3) {
                viewHolder.tv_state.setText(getString(R.string.confirmed));
            } else if (task.status == 4) {
                viewHolder.tv_state.setText(getString(R.string.yiqueren));
            } else if (task.status == 5) {
                viewHolder.tv_state.setText(getString(R.string.be_rejected));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JobQueueUnExcuteDetailActivity.class);
                    intent.putExtra("sm_task_id", task.sm_task_id);
                    startActivity(intent);
                }
            });


            return convertView;
        }

        class ViewHolder {
            TextView tv;
            TextView tv_state;
        }
    }

    /**
     * Gson target for the task response; only tasks and each task's sm_task_id, task_name and
     * status are read here.
     */
    private class TaskResult implements Serializable {

        class Task implements Serializable {

            private String sm_task_id;
            private String file_id;
            private String task_name;
            private int status;
            private String sm_id;
            private String number;
            private String node_name;
            private String file_name;
        }

        private String mime_id;
        private int page;
        private String mime_mark_id;
        private String user_id;
        private String user_name;
        private float loc_x;
        private float loc_y;
        private int color;
        private String comment;
        private String mark_type;
        private String inser_time;
        private List<Task> tasks;
    }

    /**
     * Sets sclaeX and sclaeY to PDF units per screen pixel of the displayed page view, and keeps
     * page 1's size. Example: page 595 wide shown 1190 px wide gives sclaeX 0.5. On IOException
     * all four keep their previous values, 0 at first.
     */
    private void getScale() {
        PdfReader reader = null;
        try {
            reader = new PdfReader(path, "PDF".getBytes());
            Rectangle rectangle = reader.getPageSize(1);
            sclaeX = rectangle.getWidth() / mDocView.getDisplayedView().getWidth();
            sclaeY = rectangle.getHeight() / mDocView.getDisplayedView().getHeight();
            pdfwidth = rectangle.getWidth();
            pdfheight = rectangle.getHeight();
            UtilLog.e("tag", sclaeX + "sclae--" + sclaeY + "--" + mDocView.getDisplayedView().getWidth() + "--" + rectangle.getWidth() + "--" + rectangle.getHeight());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pdf加载完成的接收广播
     */
    public class PdfLoadFinishReceiver extends BroadcastReceiver {

        /**
         * getScale must run before getMarks, because the marker and paint views built from the
         * marks take pdfwidth and pdfheight from it. After the first broadcast the receiver
         * unregisters itself, which lets onMoveToChild reload marks on page changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            UtilLog.e("tag", "加载完成pdf");
            getScale();
            if (pdfLoadFinishReceiver != null) {
                unregisterReceiver(pdfLoadFinishReceiver);
                pdfLoadFinishReceiver = null;
            }
            getMarks();


        }
    }

    /**
     * Pager transformer. Opacity is 1-|p| while |p| < 0.4 and 0.4 otherwise. Scale is 0.85 +
     * 0.15*(1-|p|) within [-1,1] and 0.85 beyond. Pages are shifted 2*scale px toward the centre.
     * Example: p 0.5 gives opacity 0.4, scale 0.925, shift -1.85.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1.0f;

        public ZoomOutPageTransformer() {
        }

        public void transformPage(View view, float position) {
            float alpha;
            if (position > -0.4F && position < 0.4F) {
                alpha = 1.0F - Math.abs(position);
                view.setAlpha(alpha);
            } else {
                view.setAlpha(0.4F);
            }
            float translationX;
            if (position < -1.0F) {
                view.setScaleX(0.85F);
                view.setScaleY(0.85F);
            } else if (position <= 1.0F) {
                alpha = 0.85F + (1.0F - Math.abs(position)) * 0.14999998F;
                view.setScaleX(alpha);
                if (position > 0.0F) {
                    translationX = -alpha * 2.0F;
                    view.setTranslationX(translationX);
                } else if (position < 0.0F) {
                    translationX = alpha * 2.0F;
                    view.setTranslationX(translationX);
                }

                view.setScaleY(alpha);
            } else {
                view.setScaleX(0.85F);
                view.setScaleY(0.85F);
            }

        }
    }

    /**
     * 获取签名
     */
    private void getSignature() {

        // Looks up the user's stored signature. A network failure or an empty signature URL opens
        // BaseSignatureActivity (TO_SIGN); otherwise the image is downloaded to a timestamped file
        // and placed as in onActivityResult. A non-200 reply only shows a toast.
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(BasePdfMarkActivity.this).getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();
                        if (StringUtil.isNullOrEmpty(signature.getSignature())) {
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, TO_SIGN);
                        } else {
                            // 表示直接使用已有的签名
                            picPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                            File file = new File(picPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            // The download goes to picPath. On success the same signature-and-date
                            // pair is added to rl_sign and signList as for a newly drawn
                            // signature.
                            httpUtils.download(signature.getSignature(), picPath, true, false, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {

                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                    Log.e("TAG", "BaseSignatureManage下载失败==");
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);
                                    // A failed download falls back to drawing a new signature and
                                    // clears picPath.
                                    picPath = "";
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    int signPicSize = signList.size();
                                    RuiJinDragScaleView scaleView = new RuiJinDragScaleView(context, null, picPath, 0, signPicSize);
                                    int[] picSize = getPicShowRightSize(picPath);
                                    RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(picSize[0], picSize[1]);
                                    scaleParams.topMargin = Util.dip2px(context, 50);
                                    scaleParams.leftMargin = Util.dip2px(context, 00);
                                    scaleView.setLayoutParams(scaleParams);
                                    rl_sign.addView(scaleView, scaleParams);
                                    signList.add(scaleView);
                                    String signTime = TimeUtil.parseTimeYmd(context, System.currentTimeMillis() / 1000 + "");
                                    String signTimePicPath = TextToPicUtil.toPic(context, signTime);
                                    RuiJinDragScaleView timeDragScaleView = new RuiJinDragScaleView(context, null, signTimePicPath,
                                            1, signPicSize);
                                    int[] signTimePicSize = getDateRightSize(signTimePicPath);
                                    RelativeLayout.LayoutParams timesSaleParams = new RelativeLayout.LayoutParams(signTimePicSize[0], signTimePicSize[1] + Util.dip2px(BasePdfMarkActivity.this, 20));
                                    timesSaleParams.topMargin = Util.dip2px(context, 100);
                                    timesSaleParams.leftMargin = Util.dip2px(context, 00);
                                    timeDragScaleView.setLayoutParams(timesSaleParams);

                                    rl_sign.addView(timeDragScaleView, timesSaleParams);
                                    signList.add(timeDragScaleView);

                                }
                            });
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Scales an image down to fit within the screen less 100 dp in each dimension, keeping the
     * aspect ratio and never enlarging it. Example: 2000x500 in a 980x1800 box gives ratios 2.04
     * and 0.28; dividing by 2.04 gives 980x245. An image that already fits keeps its size.
     */
    private int[] getPicShowRightSize(String path) {
        Bitmap bitmap = Util.getLoacalBitmap(path);
        int maxWidth = Util.getScreenWidth(context) - Util.dip2px(context, 100);
        int maxHeight = Util.getScreenHeight(context) - Util.dip2px(context, 100);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scaleWidth = 1.0d * width / maxWidth;
        double scaleHeight = 1.0d * height / maxHeight;
        double maxScale = 1.0d;
        if (scaleWidth > scaleHeight) {
            maxScale = scaleWidth;
        } else {
            maxScale = scaleHeight;
        }
        int[] size = new int[2];
        if (maxScale >= 1.0) {
            size[0] = (int) (1.0d * width / maxScale);
            size[1] = (int) (1.0d * height / maxScale);
            return size;
        }
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Same fit as getPicShowRightSize, but against the full screen size without the 100 dp margin.
     */
    private int[] getDateRightSize(String path) {
        Bitmap bitmap = Util.getLoacalBitmap(path);
        int maxWidth = Util.getScreenWidth(context);
        int maxHeight = Util.getScreenHeight(context);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scaleWidth = 1.0d * width / maxWidth;
        double scaleHeight = 1.0d * height / maxHeight;
        double maxScale = 1.0d;
        if (scaleWidth > scaleHeight) {
            maxScale = scaleWidth;
        } else {
            maxScale = scaleHeight;
        }
        int[] size = new int[2];
        if (maxScale >= 1.0) {
            size[0] = (int) (1.0d * width / maxScale);
            size[1] = (int) (1.0d * height / maxScale);
            return size;
        }
        size[0] = width;
        size[1] = height;
        return size;
    }


    // 下载pdf文件，完成后加载显示
    public void getData() {
        // Builds path inside TEMPLATE_PARENT_PATH from the name derived from url_path, and deletes
        // any earlier copy so the file is always downloaded again. With no url_path only a message
        // is shown and nothing loads.
        HttpUtils httpUtils = new HttpUtils();


        //先配置文件存放地址,先创建对应的文件夹
        File file = new File(UtilVar.TEMPLATE_PARENT_PATH);
        Util.mkDirs(file.getAbsolutePath());
        path = UtilVar.TEMPLATE_PARENT_PATH + "/" + StringUtil.getHtmlName(url_path);
        final File pdf = new File(path);
        if (pdf.exists()) {
            pdf.delete();
        }
        if (StringUtil.isNullOrEmpty(url_path)) {
            ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
        } else {
            loadPdfView.setVisibility(View.VISIBLE);
            httpUtils.download(url_path, path, true, false, new RequestCallBack<File>() {
                @Override
                public void onLoading(final long total, final long current, boolean isUploading) {
                    // Each progress callback starts a thread that passes current and total to the
                    // progress view every 100 ms until isFinish is set. A callback with current 0
                    // starts a thread that ends at once.
                    new Thread() {
                        public void run() {
                            while (!isFinish && current > 0) {
                                try {
                                    Thread.sleep(100);
                                    loadPdfView.getProgress(handler, current, total);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        ;
                    }.start();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Stops the progress threads and switches to the no-network state, whose
                    // reload action calls getData again.
                    isFinish = true;
                    loadPdfView.setVisibility(View.GONE);
                    loadNonet();
                    ToastUtils.centermsg(context, getString(R.string.download_failed));
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    isFinish = true;
                    loadSuccess();
                    // The document is opened only after the whole file is on disk; the marks
                    // follow later, when the load-finished broadcast arrives.
                    initPage();
                    loadPdfView.setVisibility(View.GONE);


                }
            });
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread; only what 0 is acted
     * on, and it updates the progress view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadPdfView.upDataView(msg);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 自定义pdf的保存方式
     */
    class SubmitPdf extends AsyncTask {

        /**
         * Writer that puts signList's images into the file at out_path; its result is copied over
         * path in the background.
         */
        RuijinSavePdf savePdf;

        public SubmitPdf(RuijinSavePdf savePdf) {
            this.savePdf = savePdf;
        }

        /**
         * Writes into the temporary file out_path, copies it over path if that worked, then deletes
         * the temporary file. All of this runs off the main thread. Returns whether path was written.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            boolean saved = savePdf.addText();
            //将生成的临时pdf拷贝回原路径
            if (saved) Util.copyFile(out_path, path);
            File file = new File(out_path);
            if (file.exists()) {
                file.delete();
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Reopens the file (unchanged if writing failed), resets zoom to 1, and returns its path
            // with RESULT_OK before finishing.
            Toast.makeText(context, getString((Boolean) o ? R.string.storage_completed : R.string.save_failed), Toast.LENGTH_SHORT).show();
            try {

                // The new core is installed and given to a new adapter before the old one is
                // destroyed, so the reader never points at a destroyed document.
                MuPDFCore oldCore = core;
                core = new MuPDFCore(path);
                mDocView.setAdapter(new MeasureImageAdapter(context, core));
                if (oldCore != null) {
                    oldCore.onDestroy();
                }

                // Zoom is reset to 1, and setting the same index again makes the reader show that
                // page from the reopened file.
                mDocView.setmScale(1f);
                mDocView.setDisplayedViewIndex(mDocView.getDisplayedViewIndex());
                //移除所有签名图
                for (int i = 0; i < signList.size(); ) {
                    View view = signList.get(i);
                    rl_sign.removeView(view);
                    signList.remove(i);
                    i--;
                    i++;
                }
                saveDialog.dismiss();
                // The caller receives the saved file's path with RESULT_OK, and the screen closes.
                Intent intent = getIntent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * One row of the markList JSON sent by markAdd, one per paint image, marker or signature view.
     * loc_x and loc_y are in PDF units; wide and length give the image size, colour is set only
     * for markers, and mark_type is the numeric type as a string.
     */
    public class Mark implements Serializable {

        public String file_name;
        public String user_id;
        public String mime_mark_id;
        public int page;
        public String comment;
        public float loc_x;
        public float loc_y;
        public float length;
        public float wide;
        public String mark_type;
        public int color;
    }
}
