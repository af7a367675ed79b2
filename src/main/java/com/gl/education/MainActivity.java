/*
 * Switches the main screen between the home page and the user's page in the gl_main_content
 * container. A fresh fragment goes in on the first launch and on every tap of the two bottom
 * buttons. Each switch goes through show.
 */
package com.gl.education;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gl.education.home.fragment.HomePageFragment;
import com.gl.education.home.fragment.MineFragment;

/**
 * The app's start: the home page and the user's page, one at a time, picked at the bottom.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_main);
        // A recreated activity has its fragment restored by the FragmentManager, so one is added
        // only on a first launch. Adding one on every launch would stack a second fragment.
        if (savedInstanceState == null) {
            show(new HomePageFragment());
        }
        findViewById(R.id.gl_main_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance on every tap, so the home page is rebuilt and its tabs start over
                // each time.
                show(new HomePageFragment());
            }
        });
        findViewById(R.id.gl_main_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MineFragment());
            }
        });
    }

    private void show(Fragment fragment) {
        // commitNow applies the replacement at once, before onCreate or the click returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.gl_main_content, fragment).commitNow();
    }
}
