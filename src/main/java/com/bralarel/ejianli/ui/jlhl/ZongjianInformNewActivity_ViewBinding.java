/*
 * Binds three TextView fields of a ZongjianInformNewActivity to views found by id under source,
 * and nulls them on unbind; unbind also drops the stored target, so a second call throws.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralarel.R;

public class ZongjianInformNewActivity_ViewBinding<T extends ZongjianInformNewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ZongjianInformNewActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view found is not a TextView, so
    // the layout must hold all three.
    target.tvImportantH = Utils.findRequiredViewAsType(source, R.id.tv_important_h, "field 'tvImportantH'", TextView.class);
    target.tvImportantM = Utils.findRequiredViewAsType(source, R.id.tv_important_m, "field 'tvImportantM'", TextView.class);
    target.tvImportantL = Utils.findRequiredViewAsType(source, R.id.tv_important_l, "field 'tvImportantL'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvImportantH = null;
    target.tvImportantM = null;
    target.tvImportantL = null;

    this.target = null;
  }
}
