/*
 * Fills MyViewHolder's two TextView fields from views under source by id, throwing when either
 * view is missing or is not a TextView; unbind nulls both fields and drops the target.
 */
package com.dalsatro.ba200.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsatro.ba200.R;

public class MyViewHolder_ViewBinding implements Unbinder {
  private MyViewHolder target;

  @UiThread
  public MyViewHolder_ViewBinding(MyViewHolder target, View source) {
    this.target = target;

    target.mQuestionDes = Utils.findRequiredViewAsType(source, R.id.question_des, "field 'mQuestionDes'", TextView.class);
    target.mQuestionResolve = Utils.findRequiredViewAsType(source, R.id.question_resolve, "field 'mQuestionResolve'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyViewHolder target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQuestionDes = null;
    target.mQuestionResolve = null;
  }
}
