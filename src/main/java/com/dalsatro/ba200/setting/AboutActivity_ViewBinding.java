/*
 * Looks up the buy_product view from the activity's decor view or a given root, stores it in
 * target.mBuyProduct and routes its clicks to target.onViewClicked. The view is kept so unbind can
 * detach the listener; unbind may run once, and a second call throws.
 */
package com.dalsatro.ba200.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsatro.ba200.R;

/**
 * Binds AboutActivity's buy link and wires its click; unbind() undoes both.
 */
public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View buyProductView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field and method when the layout has no buy_product view.
    view = Utils.findRequiredView(source, R.id.buy_product, "field 'mBuyProduct' and method 'onViewClicked'");
    target.mBuyProduct = Utils.castView(view, R.id.buy_product, "field 'mBuyProduct'", TextView.class);
    buyProductView = view;
    // The debouncing listener ignores clicks that arrive before the main thread has run again, so
    // a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBuyProduct = null;

    buyProductView.setOnClickListener(null);
    buyProductView = null;
  }
}
