/*
 * Connects MyWalletActivity to its layout: a back button, a RoundImageView, a text view and three
 * LinearLayout buttons. Four views carry click handlers, routed to onBack, intoTransaction,
 * intoRechargeCenter and intoRecharge. Each clickable view is also saved in a private View field,
 * so unbind can detach its listener after the activity's fields are nulled. A second unbind
 * throws.
 */
package com.gl.education.person.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;
import com.gl.education.widget.RoundImageView;

public class MyWalletActivity_ViewBinding implements Unbinder {
  private MyWalletActivity target;

  /**
   * These four references exist only for unbind; each matches one clickable view found in the
   * constructor.
   */
  private View btnBackView;

  private View btnWalletTransactionView;

  private View btnRechargeCenterView;

  private View btnWalletRechargeView;

  @UiThread
  public MyWalletActivity_ViewBinding(MyWalletActivity target) {
    // This constructor searches under the decor view, so the content view must be set before it
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWalletActivity_ViewBinding(final MyWalletActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a wrong type throws with this description, naming the field and the method
    // onBack.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener is shared across these handlers: tapping two wallet buttons in the
    // same instant can run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Views without a click handler need no saved reference; nulling the field in unbind is
    // enough.
    target.wallet_bar = Utils.findRequiredViewAsType(source, R.id.wallet_bar, "field 'wallet_bar'", RoundImageView.class);
    target.wallet_num = Utils.findRequiredViewAsType(source, R.id.wallet_num, "field 'wallet_num'", TextView.class);
    // The local view is reused for each clickable lookup, so it is copied into its own saved field
    // before the next reuse overwrites it.
    view = Utils.findRequiredView(source, R.id.btn_wallet_transaction, "field 'btn_wallet_transaction' and method 'intoTransaction'");
    target.btn_wallet_transaction = Utils.castView(view, R.id.btn_wallet_transaction, "field 'btn_wallet_transaction'", LinearLayout.class);
    btnWalletTransactionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoTransaction();
      }
    });
    // The same pattern follows: find the view, cast it into the field, save it and set a debounced
    // listener that calls intoRechargeCenter.
    view = Utils.findRequiredView(source, R.id.btn_recharge_center, "field 'btn_recharge_center' and method 'intoRechargeCenter'");
    target.btn_recharge_center = Utils.castView(view, R.id.btn_recharge_center, "field 'btn_recharge_center'", LinearLayout.class);
    btnRechargeCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoRechargeCenter();
      }
    });
    // The last clickable lookup; if any earlier lookup threw, none of the listeners after it would
    // be set.
    view = Utils.findRequiredView(source, R.id.btn_wallet_recharge, "field 'btn_wallet_recharge' and method 'intoRecharge'");
    target.btn_wallet_recharge = Utils.castView(view, R.id.btn_wallet_recharge, "field 'btn_wallet_recharge'", LinearLayout.class);
    btnWalletRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoRecharge();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWalletActivity target = this.target;
    // target is cleared before anything else, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;
    target.wallet_bar = null;
    target.wallet_num = null;
    target.btn_wallet_transaction = null;
    target.btn_recharge_center = null;
    target.btn_wallet_recharge = null;

    // Each saved view drops its listener, because every listener captures target and would keep
    // the activity reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnWalletTransactionView.setOnClickListener(null);
    btnWalletTransactionView = null;
    btnRechargeCenterView.setOnClickListener(null);
    btnRechargeCenterView = null;
    btnWalletRechargeView.setOnClickListener(null);
    btnWalletRechargeView = null;
  }
}
