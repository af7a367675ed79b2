/*
 * Wires MemberPasswordActivity's views through AndroidAnnotations. onCreate registers this
 * activity with its own notifier, lets the superclass read the intent, then sets
 * weactivity_member_password. Each setContentView overload fires the notifier, and onViewChanged
 * looks up the five views, routes nav_back and confirm_btn clicks to onNavClick and finally calls
 * setupViews.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberPasswordActivity_
    extends MemberPasswordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration targets it, then restores the
        // previous one once the superclass has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate so userId and username are already read when setupViews runs
        // from onViewChanged.
        setContentView(R.layout.weactivity_member_password);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Returns whatever findViewById gives, cast to the caller's type; an id missing from the
        // layout yields null.
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload re-runs onViewChanged, so a second setContentView rebinds the fields and
        // calls setupViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        rootLayout = hasViews.internalFindViewById(R.id.layoutRoot);
        accountText = hasViews.internalFindViewById(R.id.account_tv);
        passwordEdit = hasViews.internalFindViewById(R.id.password_edit);
        nextPasswordEdit = hasViews.internalFindViewById(R.id.next_password_edit);
        confirmButton = hasViews.internalFindViewById(R.id.confirm_btn);
        {
            // nav_back has no field; it is looked up only to attach the listener, and skipped when
            // the layout lacks it.
            View view = hasViews.internalFindViewById(R.id.nav_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MemberPasswordActivity_.this.onNavClick(view);
                    }

                }
                );
            }
        }
        {
            // Guarded like nav_back: if the layout has no confirm button, its click stays unwired.
            if (confirmButton!= null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MemberPasswordActivity_.this.onNavClick(view);
                    }

                }
                );
            }
        }
        // Runs last so every field and click listener is in place before setupViews uses them.
        setupViews();
    }

}
