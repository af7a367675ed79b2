/*
 * Connects HomePageFragment's view fields to views found in the given root by id. Clicks on the
 * add-channel, search and notify views are routed to the fragment's handler methods. Each lookup
 * throws if the id is missing or the view has the wrong type, with a message naming the field. The
 * three clickable views are kept here so that unbind can detach their listeners and null the
 * fragment's fields.
 */
package com.gl.education.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

public class HomePageFragment_ViewBinding implements Unbinder {
  private HomePageFragment target;

  private View addChannelClick;
  private View searchClick;
  private View notifyClick;

  @UiThread
  public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTab'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'viewPager'", ViewPager.class);
    addChannelClick = Utils.findRequiredView(source, R.id.home_add_channel, "field 'btn_add' and method 'onClickAdd'");
    target.btn_add = Utils.castView(addChannelClick, R.id.home_add_channel, "field 'btn_add'", RelativeLayout.class);
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been
    // processed, so a quick double tap runs onClickAdd once.
    addChannelClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
    searchClick = Utils.findRequiredView(source, R.id.btn_search, "field 'btn_search' and method 'intoSearchView'");
    target.btn_search = Utils.castView(searchClick, R.id.btn_search, "field 'btn_search'", TextView.class);
    searchClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoSearchView();
      }
    });
    notifyClick = Utils.findRequiredView(source, R.id.home_notify, "field 'home_notify' and method 'home_notify'");
    target.home_notify = Utils.castView(notifyClick, R.id.home_notify, "field 'home_notify'", RelativeLayout.class);
    notifyClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home_notify();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.viewPager = null;
    target.btn_add = null;
    target.btn_search = null;
    target.home_notify = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable after unbind.
    addChannelClick.setOnClickListener(null);
    addChannelClick = null;
    searchClick.setOnClickListener(null);
    searchClick = null;
    notifyClick.setOnClickListener(null);
    notifyClick = null;
  }
}
