/*
 * Shows toast messages: plain ones in short, long, caller-chosen or centred form, an icon toast
 * with one of two images, a message looked up from a server error code, and a "cannot be empty"
 * prompt for a field label. shortgmsg, shortErrorMsg and shortEmptyPrompt reuse the one static
 * toast, while the other methods build a new Toast on every call. Error code 4101 also runs
 * restartLogin, which wipes the saved login state, caches and databases, starts the Login activity
 * and then calls ActivityCollector.finishAll().
 */
package com.bralarel.ejianli.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.ui.registerlogin.Login;

public class ToastUtils {

    /**
     * Shared by shortgmsg, shortErrorMsg and shortEmptyPrompt, so a new message replaces the one
     * on screen instead of queuing after it. It is created with the application Context.
     */
    static Toast toast = null;
    /**
     * A new Toast each call, so repeated calls queue one after another.
     */
    public static void longmsg(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void shortgmsg(Context context, String msg) {

        // Whichever sharing method runs first creates the toast; later calls only change its text
        // and duration, and show() displays it again.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg,Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * showtime is passed straight to makeText as the duration, normally Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void custommsg(Context context, String msg,int showtime) {
        Toast.makeText(context, msg, showtime).show();
    }
    public static void centermsg(Context context, String msg) {
        // This local toast shadows the shared field, so centred messages leave the shared toast
        // alone.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void imgmsg(Context context, String msg, boolean trueOrFalse) {
        // Turning null into "" lets msg.equals below run without a NullPointerException and hides
        // the text line.
        if (msg == null) {
            msg = "";
        }
        View view = View.inflate(context, R.layout.toast_custom, null);
        ImageView image =  (ImageView) view.findViewById(R.id.iv_toast);
        TextView title =  (TextView) view.findViewById(R.id.tv_toast);
        if (msg.equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(msg);
        }
        // true shows the duigou image, false the chacha image.
        if (trueOrFalse == true) {
            image.setImageResource(R.drawable.duigou);
        } else {
            image.setImageResource(R.drawable.chacha);
        }
        // A custom layout needs new Toast plus setView rather than makeText.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }


    /**
     * 按服务器返回的错误码提示
     */
    public static void shortErrorMsg(Context context, String errcode) {
        String showContent = "";
        // Comparing from the literal side means a null errcode matches nothing and falls through
        // to errocode_failure.
        if ("201".equals(errcode)) {
            showContent = context.getString(R.string.errocode_201);
        } else if ("210".equals(errcode)) {
            showContent = context.getString(R.string.errocode_210);
        } else if ("4001".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4001);
        } else if ("4002".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4002);
        } else if ("4003".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4003);
        } else if ("4004".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4004);
        } else if ("4005".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4005);
        } else if ("4101".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4101);
            // This code also logs the user out before the toast appears.
            restartLogin(context);
        } else if ("4102".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4102);
        } else if ("4103".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4103);
        } else if ("4104".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4104);
        } else if ("4105".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4105);
        } else if ("4106".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4106);
        } else if ("4201".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4201);
        } else if ("4202".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4202);
        } else if ("4203".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4203);
        } else if ("4204".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4204);
        } else if ("4205".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4205);
        } else if ("4206".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4206);
        } else if ("4207".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4207);
        } else if ("500".equals(errcode)) {
            showContent = context.getString(R.string.errocode_500);
        } else if ("4301".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4301);
        } else if ("4302".equals(errcode)) {
            showContent = context.getString(R.string.errocode_4302);
        } else {
            // Any code not listed above, null included, gets the generic failure text.
            showContent = context.getString(R.string.errocode_failure);
        }

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), showContent, Toast.LENGTH_SHORT);
        } else if (!StringUtil.isNullOrEmpty(showContent)) {
            toast.setText(showContent);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Sets autologin and islogin to "NO", removes token, loginid and loginpwd, clears external and
     * internal cache and databases, clears the current project and user, blanks user_result and
     * peojectgroupinfo, starts Login, and only then calls ActivityCollector.finishAll().
     */
    private static void restartLogin(Context context) {
        UtilLog.e("mes", context.toString() + " " + context.getClass().getName());
        SpUtils.getInstance(context).save("autologin", "NO");
        SpUtils.getInstance(context).remove("token");
        SpUtils.getInstance(context).save("islogin", "NO");

        SpUtils.getInstance(context).remove("loginid");
        SpUtils.getInstance(context).remove("loginpwd");

        Log.i("dasd", "" + SpUtils.getInstance(context).get("islogin", null));
        DataCleanManager.cleanExternalCache(context);
        DataCleanManager.cleanInternalCache(context);
        DataCleanManager.cleanDatabases(context);
        Util.clearCurrentProject();
        Util.clearCurrentUser();
        SpUtils.getInstance(context).save("user_result", "");
        SpUtils.getInstance(context).save("peojectgroupinfo", "");
        Intent intent = new Intent(context, Login.class);
        context.startActivity(intent);
        ActivityCollector.finishAll();
    }


    /**
     * 提示某项内容不能为空
     */
    public static void shortEmptyPrompt(Context context, String str) {
        // A null or empty label shows nothing and leaves the shared toast unchanged.
        if (!StringUtil.isNullOrEmpty(str)) {
            String showContent = "";
            boolean isEnglish = false;
            // English wording is used only when the locale's country code is "GB" or "US". Other
            // English locales get the non-English wording.
            if (context.getResources().getConfiguration().locale.getCountry().equals("GB")
                    || context.getResources().getConfiguration().locale.getCountry().equals("US")) {
                isEnglish = true;
            }

            if (isEnglish) {
                // English joins english_the, the lowercased label and cannot_be_empty with spaces;
                // the other wording appends cannot_be_empty straight after the label.
                showContent = context.getString(R.string.english_the) + " " + str.toLowerCase() + " " + context.getString(R.string.cannot_be_empty);
            } else {
                showContent = str + context.getString(R.string.cannot_be_empty);
            }
            // Both the ASCII colon and the full-width colon are removed, so a label such as
            // "Name:" loses its colon.
            showContent = showContent.replace(":", "").replace("：", "");
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), showContent, Toast.LENGTH_SHORT);
            } else {
                toast.setText(showContent);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }
}
