/*
 * Connects the many view fields of a ZonjianInformDetailsActivity, or a subclass, to views looked
 * up by resource id under one source view, and later clears those fields. The constructor stores
 * the target and fills each field with a typed lookup that fails if the view is missing or of
 * another class. Unbind then nulls the same fields in the same order and drops the stored target.
 * Calls must go constructor first, then at most one unbind, because the null target is how a
 * repeated unbind is detected.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralarel.R;
import com.bralarel.ejianli.view.FloatingDraftButton;

/**
 * The bound on T lets one binding serve the activity and its subclasses; since it writes the
 * fields directly, each bound field on the activity must stay non-private and visible from this
 * package.
 */
public class ZonjianInformDetailsActivity_ViewBinding<T extends ZonjianInformDetailsActivity> implements Unbinder {
  /**
   * Holds the activity between construction and unbind and is null afterwards, which unbind reads
   * as already cleared; protected so a subclass binding can reach it.
   */
  protected T target;

  /**
   * Meant to run on the UI thread because every lookup below walks the view tree under source.
   */
  @UiThread
  public ZonjianInformDetailsActivity_ViewBinding(T target, View source) {
    // Stored first; unbind later relies on this reference to reach the fields it must clear.
    this.target = target;

    // Each lookup finds the id under source, checks its class against the last argument and
    // assigns it; a missing id or a wrong class throws with the quoted field text in the message,
    // so a layout change that drops or retypes one of these views fails here at bind time rather
    // than later at use.
    target.tvStateZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.tv_state_zongjian_inform_details, "field 'tvStateZongjianInformDetails'", TextView.class);
    // The element behind et_inform_title must be an EditText or a subclass of it; a plain TextView
    // at that id would fail the type check.
    target.etInformTitle = Utils.findRequiredViewAsType(source, R.id.et_inform_title, "field 'etInformTitle'", EditText.class);
    target.llInformZhuanyeZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_inform_zhuanye_zongjian_inform_details, "field 'llInformZhuanyeZongjianInformDetails'", LinearLayout.class);
    target.tvInformContentTag = Utils.findRequiredViewAsType(source, R.id.tv_inform_content_tag, "field 'tvInformContentTag'", TextView.class);
    target.etInformContent = Utils.findRequiredViewAsType(source, R.id.et_inform_content, "field 'etInformContent'", EditText.class);
    target.llImportantLevelZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_important_level_zongjian_inform_details, "field 'llImportantLevelZongjianInformDetails'", LinearLayout.class);
    target.tvSenderZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.tv_sender_zongjian_inform_details, "field 'tvSenderZongjianInformDetails'", TextView.class);
    target.tvCoperZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.tv_coper_zongjian_inform_details, "field 'tvCoperZongjianInformDetails'", TextView.class);
    // A row container, its HorizontalScrollView and an outer parent are bound by three independent
    // lookups, so their nesting in the layout is not checked here, only that each id exists with
    // the right type.
    target.llPdfZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_pdf_zongjian_inform_details, "field 'llPdfZongjianInformDetails'", LinearLayout.class);
    target.hsvPdfZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.hsv_pdf_zongjian_inform_details, "field 'hsvPdfZongjianInformDetails'", HorizontalScrollView.class);
    target.llParentPdfZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_parent_pdf_zongjian_inform_details, "field 'llParentPdfZongjianInformDetails'", LinearLayout.class);
    target.llFujianZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_fujian_zongjian_inform_details, "field 'llFujianZongjianInformDetails'", LinearLayout.class);
    target.llFujianParentZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_fujian_parent_zongjian_inform_details, "field 'llFujianParentZongjianInformDetails'", LinearLayout.class);
    target.llInformImgListZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_inform_img_list_zongjian_inform_details, "field 'llInformImgListZongjianInformDetails'", LinearLayout.class);
    target.hsvImgListZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.hsv_img_list_zongjian_inform_details, "field 'hsvImgListZongjianInformDetails'", HorizontalScrollView.class);
    // Any subclass of ImageView passes this check; a view of another class at that id does not.
    target.ivAddImgZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.iv_add_img_zongjian_inform_details, "field 'ivAddImgZongjianInformDetails'", ImageView.class);
    target.llImgParentZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_img_parent_zongjian_inform_details, "field 'llImgParentZongjianInformDetails'", LinearLayout.class);
    // The unit, name, management and sign views come in numbered sets (unnumbered, 1, 2, 4, and a
    // partial 5 further down); each set is bound id by id, so adding a set means a lookup here and
    // a matching null in unbind.
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.tvUnitName = Utils.findRequiredViewAsType(source, R.id.tv_unit_name, "field 'tvUnitName'", TextView.class);
    target.tvManagement = Utils.findRequiredViewAsType(source, R.id.tv_management, "field 'tvManagement'", TextView.class);
    target.ivSignIcon = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon, "field 'ivSignIcon'", ImageView.class);
    target.ivSign = Utils.findRequiredViewAsType(source, R.id.iv_sign, "field 'ivSign'", ImageView.class);
    target.tvUnit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tvUnit1'", TextView.class);
    target.tvUnitName1 = Utils.findRequiredViewAsType(source, R.id.tv_unit_name1, "field 'tvUnitName1'", TextView.class);
    target.tvManagement1 = Utils.findRequiredViewAsType(source, R.id.tv_management1, "field 'tvManagement1'", TextView.class);
    target.ivSignIcon1 = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon1, "field 'ivSignIcon1'", ImageView.class);
    target.ivSign1 = Utils.findRequiredViewAsType(source, R.id.iv_sign1, "field 'ivSign1'", ImageView.class);
    target.tvReplyTime = Utils.findRequiredViewAsType(source, R.id.tv_reply_time, "field 'tvReplyTime'", TextView.class);
    target.ll_reply_work = Utils.findRequiredViewAsType(source, R.id.ll_reply_work, "field 'll_reply_work'", LinearLayout.class);
    target.etReplyContent = Utils.findRequiredViewAsType(source, R.id.et_reply_content, "field 'etReplyContent'", EditText.class);
    target.llReplyParent = Utils.findRequiredViewAsType(source, R.id.ll_reply_parent, "field 'llReplyParent'", LinearLayout.class);
    target.tvUnit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tvUnit2'", TextView.class);
    target.tvUnitName2 = Utils.findRequiredViewAsType(source, R.id.tv_unit_name2, "field 'tvUnitName2'", TextView.class);
    // The lookups are independent, so their order has no effect on the bound result, only on which
    // missing view is reported first when several are absent.
    target.rlZhenggai = Utils.findRequiredViewAsType(source, R.id.rl_zhenggai, "field 'rlZhenggai'", RelativeLayout.class);
    target.tvManagement2 = Utils.findRequiredViewAsType(source, R.id.tv_management2, "field 'tvManagement2'", TextView.class);
    target.ivSignIcon2 = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon2, "field 'ivSignIcon2'", ImageView.class);
    target.ivSign2 = Utils.findRequiredViewAsType(source, R.id.iv_sign2, "field 'ivSign2'", ImageView.class);
    target.rlZhenggaiQianzi = Utils.findRequiredViewAsType(source, R.id.rl_zhenggai_qianzi, "field 'rlZhenggaiQianzi'", RelativeLayout.class);
    target.etOutputContent = Utils.findRequiredViewAsType(source, R.id.et_output_content, "field 'etOutputContent'", EditText.class);
    target.llFuchaParent = Utils.findRequiredViewAsType(source, R.id.ll_fucha_parent, "field 'llFuchaParent'", LinearLayout.class);
    target.tvUnit4 = Utils.findRequiredViewAsType(source, R.id.tv_unit4, "field 'tvUnit4'", TextView.class);
    target.tvUnitName4 = Utils.findRequiredViewAsType(source, R.id.tv_unit_name4, "field 'tvUnitName4'", TextView.class);
    target.rlOutput = Utils.findRequiredViewAsType(source, R.id.rl_output, "field 'rlOutput'", RelativeLayout.class);
    target.tvManagement4 = Utils.findRequiredViewAsType(source, R.id.tv_management4, "field 'tvManagement4'", TextView.class);
    target.ivSignIcon4 = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon4, "field 'ivSignIcon4'", ImageView.class);
    target.ivSign4 = Utils.findRequiredViewAsType(source, R.id.iv_sign4, "field 'ivSign4'", ImageView.class);
    target.rlOutputQianzi = Utils.findRequiredViewAsType(source, R.id.rl_output_qianzi, "field 'rlOutputQianzi'", RelativeLayout.class);
    // These two text views and their container are bound like the rest; this binding only assigns
    // fields and attaches no listeners.
    target.tvRejectZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.tv_reject_zongjian_inform_details, "field 'tvRejectZongjianInformDetails'", TextView.class);
    target.tvPassZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.tv_pass_zongjian_inform_details, "field 'tvPassZongjianInformDetails'", TextView.class);
    target.llOpetateZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_opetate_zongjian_inform_details, "field 'llOpetateZongjianInformDetails'", LinearLayout.class);
    target.rlManager = Utils.findRequiredViewAsType(source, R.id.rl_manager, "field 'rlManager'", RelativeLayout.class);
    target.rlManagerQianzi = Utils.findRequiredViewAsType(source, R.id.rl_manager_qianzi, "field 'rlManagerQianzi'", RelativeLayout.class);
    target.rlZongjianDes = Utils.findRequiredViewAsType(source, R.id.rl_zongjian_des, "field 'rlZongjianDes'", RelativeLayout.class);
    target.rlZongjian = Utils.findRequiredViewAsType(source, R.id.rl_zongjian, "field 'rlZongjian'", RelativeLayout.class);
    target.tvOutputTime = Utils.findRequiredViewAsType(source, R.id.tv_output_time, "field 'tvOutputTime'", TextView.class);
    // edtNoticeNum and edtNoticeNum1 are separate fields with separate ids, edt_notice_num and
    // edt_notice_num_1; the 1 suffix in the field name maps to _1 in the id.
    target.edtNoticeNum = Utils.findRequiredViewAsType(source, R.id.edt_notice_num, "field 'edtNoticeNum'", EditText.class);
    target.edtWorkContent = Utils.findRequiredViewAsType(source, R.id.edt_work_content, "field 'edtWorkContent'", EditText.class);
    target.llReplyWorkDes = Utils.findRequiredViewAsType(source, R.id.ll_reply_work_des, "field 'llReplyWorkDes'", LinearLayout.class);
    target.llOutputParentZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_output_parent_zongjian_inform_details, "field 'llOutputParentZongjianInformDetails'", LinearLayout.class);
    // tv1, tv2 and textView4 map to ids tv_1, tv_2 and textView4; the ids are R constants, so a
    // removed id breaks compilation rather than binding.
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv2'", TextView.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    target.llFujianItemZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_fujian_item_zongjian_inform_details, "field 'llFujianItemZongjianInformDetails'", LinearLayout.class);
    target.llReply = Utils.findRequiredViewAsType(source, R.id.ll_reply, "field 'llReply'", LinearLayout.class);
    target.llOutputItemZongjianInformDetails = Utils.findRequiredViewAsType(source, R.id.ll_output_item_zongjian_inform_details, "field 'llOutputItemZongjianInformDetails'", LinearLayout.class);
    target.llOutput = Utils.findRequiredViewAsType(source, R.id.ll_output, "field 'llOutput'", LinearLayout.class);
    target.ivNoticeReply = Utils.findRequiredViewAsType(source, R.id.iv_notice_reply, "field 'ivNoticeReply'", ImageView.class);
    target.tvManagement5 = Utils.findRequiredViewAsType(source, R.id.tv_management5, "field 'tvManagement5'", TextView.class);
    target.ivSignIcon5 = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon5, "field 'ivSignIcon5'", ImageView.class);
    target.ivSign5 = Utils.findRequiredViewAsType(source, R.id.iv_sign5, "field 'ivSign5'", ImageView.class);
    target.rlFuchaQianzi = Utils.findRequiredViewAsType(source, R.id.rl_fucha_qianzi, "field 'rlFuchaQianzi'", RelativeLayout.class);
    target.edtWorkProject = Utils.findRequiredViewAsType(source, R.id.edt_work_project, "field 'edtWorkProject'", EditText.class);
    target.edtNoticeNum1 = Utils.findRequiredViewAsType(source, R.id.edt_notice_num_1, "field 'edtNoticeNum1'", EditText.class);
    target.llReplyWork1 = Utils.findRequiredViewAsType(source, R.id.ll_reply_work_1, "field 'llReplyWork1'", LinearLayout.class);
    // The view at fab_menu must be a FloatingDraftButton from the app's view package; a stock
    // FloatingActionButton at that id would fail the type check.
    target.floatingDraftButton = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'floatingDraftButton'", FloatingDraftButton.class);
    // Three FloatingActionButton lookups follow: the field liveness binds fab_menu_1, and the
    // third uses the id floatingActionButton_3 instead of the fab_menu pattern, so renames must
    // follow these exact ids.
    target.liveness = Utils.findRequiredViewAsType(source, R.id.fab_menu_1, "field 'liveness'", FloatingActionButton.class);
    target.floatingActionButton2 = Utils.findRequiredViewAsType(source, R.id.fab_menu_2, "field 'floatingActionButton2'", FloatingActionButton.class);
    target.floatingActionButton3 = Utils.findRequiredViewAsType(source, R.id.floatingActionButton_3, "field 'floatingActionButton3'", FloatingActionButton.class);
  }

  /**
   * CallSuper tells lint that any override must call this method, so the fields cleared here are
   * still released when a subclass binding adds its own.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads the field once into a local so the null check and the nulling below act on the same
    // reference.
    T target = this.target;
    // Worked case: the first unbind passes this check and ends by setting this.target to null; a
    // second call then reads null here and throws, so each binding can be unbound once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the fields in the constructor's order so the activity holds no view references after
    // unbind; activity code that reads one of these fields afterwards gets null.
    target.tvStateZongjianInformDetails = null;
    target.etInformTitle = null;
    target.llInformZhuanyeZongjianInformDetails = null;
    target.tvInformContentTag = null;
    target.etInformContent = null;
    target.llImportantLevelZongjianInformDetails = null;
    target.tvSenderZongjianInformDetails = null;
    target.tvCoperZongjianInformDetails = null;
    target.llPdfZongjianInformDetails = null;
    target.hsvPdfZongjianInformDetails = null;
    target.llParentPdfZongjianInformDetails = null;
    target.llFujianZongjianInformDetails = null;
    target.llFujianParentZongjianInformDetails = null;
    target.llInformImgListZongjianInformDetails = null;
    target.hsvImgListZongjianInformDetails = null;
    target.ivAddImgZongjianInformDetails = null;
    target.llImgParentZongjianInformDetails = null;
    target.tvUnit = null;
    target.tvUnitName = null;
    target.tvManagement = null;
    target.ivSignIcon = null;
    target.ivSign = null;
    target.tvUnit1 = null;
    target.tvUnitName1 = null;
    target.tvManagement1 = null;
    target.ivSignIcon1 = null;
    target.ivSign1 = null;
    target.tvReplyTime = null;
    target.ll_reply_work = null;
    target.etReplyContent = null;
    target.llReplyParent = null;
    target.tvUnit2 = null;
    target.tvUnitName2 = null;
    target.rlZhenggai = null;
    target.tvManagement2 = null;
    target.ivSignIcon2 = null;
    target.ivSign2 = null;
    target.rlZhenggaiQianzi = null;
    target.etOutputContent = null;
    target.llFuchaParent = null;
    target.tvUnit4 = null;
    target.tvUnitName4 = null;
    target.rlOutput = null;
    target.tvManagement4 = null;
    target.ivSignIcon4 = null;
    target.ivSign4 = null;
    target.rlOutputQianzi = null;
    target.tvRejectZongjianInformDetails = null;
    target.tvPassZongjianInformDetails = null;
    target.llOpetateZongjianInformDetails = null;
    target.rlManager = null;
    target.rlManagerQianzi = null;
    target.rlZongjianDes = null;
    target.rlZongjian = null;
    target.tvOutputTime = null;
    target.edtNoticeNum = null;
    target.edtWorkContent = null;
    target.llReplyWorkDes = null;
    target.llOutputParentZongjianInformDetails = null;
    target.tv1 = null;
    target.tv2 = null;
    target.textView4 = null;
    target.llFujianItemZongjianInformDetails = null;
    target.llReply = null;
    target.llOutputItemZongjianInformDetails = null;
    target.llOutput = null;
    target.ivNoticeReply = null;
    target.tvManagement5 = null;
    target.ivSignIcon5 = null;
    target.ivSign5 = null;
    target.rlFuchaQianzi = null;
    target.edtWorkProject = null;
    target.edtNoticeNum1 = null;
    target.llReplyWork1 = null;
    // The floating buttons are cleared like the other views; nothing here removes them from the
    // layout, only the activity's references to them.
    target.floatingDraftButton = null;
    target.liveness = null;
    target.floatingActionButton2 = null;
    target.floatingActionButton3 = null;

    // Cleared last, after the fields, since the local copy served the steps above; this also marks
    // the binding as spent for the check at the start.
    this.target = null;
  }
}
