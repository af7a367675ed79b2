/*
 * Binds PersonDataActivity's layout: a CircleImageView, a back button, text views, an ImageView
 * and a LinearLayout. Six of them get click handlers that call getPicture, onBack, editName,
 * exitAccount, changePassword and editXb. Each clickable view is found through the local view,
 * cast into the activity's field, saved in a matching private View field, and then given a
 * debounced listener. unbind nulls all seven activity fields, detaches the six listeners and
 * throws if it is run again.
 */
package com.gl.education.person.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gl.education.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonDataActivity_ViewBinding implements Unbinder {
  private PersonDataActivity target;

  /**
   * One saved reference per clickable view; user_phone has no handler, so it has none.
   */
  private View profileImageView;

  private View btnBackView;

  private View editNameView;

  private View exitCountView;

  private View changePasswordView;

  private View userXbView;

  @UiThread
  public PersonDataActivity_ViewBinding(PersonDataActivity target) {
    // The decor view is the search root, so the layout must be set first or every required lookup
    // throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonDataActivity_ViewBinding(final PersonDataActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and getPicture, so a missing profile_image view reports
    // both.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profile_image' and method 'getPicture'");
    target.profile_image = Utils.castView(view, R.id.profile_image, "field 'profile_image'", CircleImageView.class);
    profileImageView = view;
    // The debounced listener is shared with the other handlers here, so tapping the image and then
    // another button in the same instant runs only getPicture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getPicture();
      }
    });
    // The back button follows the same find, cast, save and listen order; the save must come
    // before the local view is reused.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", RelativeLayout.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // edit_name is a TextView that acts as a button for editName.
    view = Utils.findRequiredView(source, R.id.edit_name, "field 'edit_name' and method 'editName'");
    target.edit_name = Utils.castView(view, R.id.edit_name, "field 'edit_name'", TextView.class);
    editNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editName();
      }
    });
    // The only view without a listener, so unbind only nulls its field.
    target.user_phone = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'user_phone'", TextView.class);
    // The id exit_account fills the field exit_count; the field name in the description string is
    // what an error reports.
    view = Utils.findRequiredView(source, R.id.exit_account, "field 'exit_count' and method 'exitAccount'");
    target.exit_count = Utils.castView(view, R.id.exit_account, "field 'exit_count'", ImageView.class);
    exitCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitAccount();
      }
    });
    // castView throws if change_password is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.change_password, "field 'change_password' and method 'changePassword'");
    target.change_password = Utils.castView(view, R.id.change_password, "field 'change_password'", LinearLayout.class);
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    // The last lookup; if it throws, the views before it are already bound and have their
    // listeners.
    view = Utils.findRequiredView(source, R.id.user_xb, "field 'user_xb' and method 'editXb'");
    target.user_xb = Utils.castView(view, R.id.user_xb, "field 'user_xb'", TextView.class);
    userXbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editXb();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonDataActivity target = this.target;
    // A null target signals that the bindings were already cleared; clearing target first makes a
    // second call stop here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These are nulled so the activity does not keep views from a layout that has been unbound.
    target.profile_image = null;
    target.btn_back = null;
    target.edit_name = null;
    target.user_phone = null;
    target.exit_count = null;
    target.change_password = null;
    target.user_xb = null;

    // Each listener captures target, so all six are removed; a skipped one would keep the activity
    // reachable through its view.
    profileImageView.setOnClickListener(null);
    profileImageView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    editNameView.setOnClickListener(null);
    editNameView = null;
    exitCountView.setOnClickListener(null);
    exitCountView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    userXbView.setOnClickListener(null);
    userXbView = null;
  }
}
