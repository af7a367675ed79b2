/*
 * Ties MineFragment's fields to views in the given root by id and routes clicks on eleven of them
 * to the fragment's handler methods. Four count TextViews are bound with no listener. Every lookup
 * throws if the id is absent or the view has the wrong type, and the message string names the
 * field and handler involved. unbind reverses the work: it nulls all fifteen fragment fields, then
 * removes the eleven listeners through the views saved here.
 */
package com.gl.education.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and unbind uses null to detect a repeated call.
   */
  private MineFragment target;

  /**
   * These eleven clickable views are kept only so unbind can remove their listeners; views without
   * listeners need no saved copy.
   */
  private View profileImageClick;
  private View walletClick;
  private View installClick;
  private View userNameClick;
  private View teachingMaterialClick;
  private View teachingAssistantClick;
  private View smallClassClick;
  private View compositionClick;
  private View relaxTextClick;
  private View collectionClick;
  private View messageClick;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. The view is looked up once, cast into the fragment field,
    // saved in its own field, and then given its listener.
    View view;
    // If profile_image is missing from source, the constructor throws and no binding object
    // exists, so unbind never runs on a half-bound state.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profile_image' and method 'intoPersonDataActivity'");
    target.profile_image = Utils.castView(view, R.id.profile_image, "field 'profile_image'", CircleImageView.class);
    profileImageClick = view;
    // The debouncing wrapper drops a tap that arrives before the previous one has been handled, so
    // a double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoPersonDataActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine_wallet, "field 'btn_mine_wallet' and method 'intoWallet'");
    target.btn_mine_wallet = Utils.castView(view, R.id.btn_mine_wallet, "field 'btn_mine_wallet'", LinearLayout.class);
    walletClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine_install, "field 'btn_mine_install' and method 'intoInstall'");
    target.btn_mine_install = Utils.castView(view, R.id.btn_mine_install, "field 'btn_mine_install'", LinearLayout.class);
    installClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoInstall();
      }
    });
    // The user-name text is clickable as well, and its click calls clickName.
    view = Utils.findRequiredView(source, R.id.mine_user_name, "field 'mine_user_name' and method 'clickName'");
    target.mine_user_name = Utils.castView(view, R.id.mine_user_name, "field 'mine_user_name'", TextView.class);
    userNameClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickName();
      }
    });
    // The four count views get no listener, so they have no saved view field and unbind only nulls
    // them.
    target.jiaocai_num = Utils.findRequiredViewAsType(source, R.id.jiaocai_num, "field 'jiaocai_num'", TextView.class);
    target.jiaofu_num = Utils.findRequiredViewAsType(source, R.id.jiaofu_num, "field 'jiaofu_num'", TextView.class);
    target.weike_num = Utils.findRequiredViewAsType(source, R.id.weike_num, "field 'weike_num'", TextView.class);
    target.zuowen_num = Utils.findRequiredViewAsType(source, R.id.zuowen_num, "field 'zuowen_num'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_teaching_material, "field 'btn_teaching_material' and method 'toMyJcChannel'");
    target.btn_teaching_material = Utils.castView(view, R.id.btn_teaching_material, "field 'btn_teaching_material'", LinearLayout.class);
    teachingMaterialClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMyJcChannel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_teaching_assistant, "field 'btn_teaching_assistant' and method 'toMyJfChannel'");
    target.btn_teaching_assistant = Utils.castView(view, R.id.btn_teaching_assistant, "field 'btn_teaching_assistant'", LinearLayout.class);
    teachingAssistantClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMyJfChannel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_small_class, "field 'btn_small_class' and method 'toMyWkChannel'");
    target.btn_small_class = Utils.castView(view, R.id.btn_small_class, "field 'btn_small_class'", LinearLayout.class);
    smallClassClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMyWkChannel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_composition, "field 'btn_composition' and method 'toMyZwChannel'");
    target.btn_composition = Utils.castView(view, R.id.btn_composition, "field 'btn_composition'", LinearLayout.class);
    compositionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toMyZwChannel();
      }
    });
    // Field btn_relax_text is wired to intoWrongBook, so the field and handler names differ; keep
    // both names in step when renaming.
    view = Utils.findRequiredView(source, R.id.btn_relax_text, "field 'btn_relax_text' and method 'intoWrongBook'");
    target.btn_relax_text = Utils.castView(view, R.id.btn_relax_text, "field 'btn_relax_text'", LinearLayout.class);
    relaxTextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoWrongBook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine_collection, "field 'btn_mine_collection' and method 'intoCollection'");
    target.btn_mine_collection = Utils.castView(view, R.id.btn_mine_collection, "field 'btn_mine_collection'", LinearLayout.class);
    collectionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intoCollection();
      }
    });
    // The field is btn_message while the id is btn_mine_message, and the error text uses the field
    // name.
    view = Utils.findRequiredView(source, R.id.btn_mine_message, "field 'btn_message' and method 'myMessage'");
    target.btn_message = Utils.castView(view, R.id.btn_mine_message, "field 'btn_message'", LinearLayout.class);
    messageClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the fragment from using views whose layout is gone; all fifteen
    // fields bound above are cleared.
    target.profile_image = null;
    target.btn_mine_wallet = null;
    target.btn_mine_install = null;
    target.mine_user_name = null;
    target.jiaocai_num = null;
    target.jiaofu_num = null;
    target.weike_num = null;
    target.zuowen_num = null;
    target.btn_teaching_material = null;
    target.btn_teaching_assistant = null;
    target.btn_small_class = null;
    target.btn_composition = null;
    target.btn_relax_text = null;
    target.btn_mine_collection = null;
    target.btn_message = null;

    // Every saved view is non-null here, because a finished constructor set all eleven. Removing
    // each listener drops its reference to the fragment.
    profileImageClick.setOnClickListener(null);
    profileImageClick = null;
    walletClick.setOnClickListener(null);
    walletClick = null;
    installClick.setOnClickListener(null);
    installClick = null;
    userNameClick.setOnClickListener(null);
    userNameClick = null;
    teachingMaterialClick.setOnClickListener(null);
    teachingMaterialClick = null;
    teachingAssistantClick.setOnClickListener(null);
    teachingAssistantClick = null;
    smallClassClick.setOnClickListener(null);
    smallClassClick = null;
    compositionClick.setOnClickListener(null);
    compositionClick = null;
    relaxTextClick.setOnClickListener(null);
    relaxTextClick = null;
    collectionClick.setOnClickListener(null);
    collectionClick = null;
    messageClick.setOnClickListener(null);
    messageClick = null;
  }
}
