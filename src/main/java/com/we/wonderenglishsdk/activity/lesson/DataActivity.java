/*
 * Hosts one home fragment in the frame_content container, picked by the signed-in user's type:
 * "teacher" gets HomeFragment and every other type gets HomeDataFragmentViews. All fragment work
 * happens in showHomeFragment, which runs once the layout is set; onCreate and onDestroy only call
 * the superclass.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.home.HomeDataFragmentViews;
import com.we.wonderenglishsdk.activity.home.HomeFragment;
import com.we.wonderenglishsdk.common.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 显示数据的Fragment;
 * Teacher登录显示HomeFragment；
 * Student登录显示HomeDataFragmentViews;
 */
@EActivity(resName = "weactivity_data")
public class DataActivity extends BaseActivity {

    /**
     * Cached fragments; only the one matching the user's type is ever created or shown by this
     * activity.
     */
    private FragmentManager fragmentManager;
    private HomeDataFragmentViews studentFragment;
    private HomeFragment teacherFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void showHomeFragment() {
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment already in the container, such as one the manager restored after recreation,
        // is adopted into its field so a second copy is not added over it.
        Fragment existing = fragmentManager.findFragmentById(R.id.frame_content);
        if (teacherFragment == null && existing instanceof HomeFragment) {
            teacherFragment = (HomeFragment) existing;
        } else if (studentFragment == null && existing instanceof HomeDataFragmentViews) {
            studentFragment = (HomeDataFragmentViews) existing;
        }


        // The comparison ignores case, so "Teacher" also gets HomeFragment; a null currentUser or
        // null type throws here.
        if (WeApplication.currentUser.getUser_type().equalsIgnoreCase("teacher")) {
            // A fragment restored by the manager is reused; otherwise the first call adds it. The
            // show branch applies when this method runs again or a fragment was restored.
            if (teacherFragment == null) {
                teacherFragment = new HomeFragment();
                transaction.add(R.id.frame_content, teacherFragment);
            } else {
                transaction.show(teacherFragment);
            }
        } else {
            if (studentFragment == null) {
                studentFragment = new HomeDataFragmentViews();
                transaction.add(R.id.frame_content, studentFragment);
            } else {
                transaction.show(studentFragment);
            }
        }
        // One add or show has been queued by this point, and a single commit applies it.
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
