/*
 * Shows a titled list screen for the user's messages, using the shared list layout.
 */
package com.gl.education.person.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.education.R;

import butterknife.ButterKnife;

/**
 * The user's messages, listed under the screen's title.
 */
public class MyMessageActivity extends FragmentActivity {

    RelativeLayout btn_back;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_list);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.top_title)).setText(getTitle());
        // Lays the list out as a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Closes this screen and returns to whichever screen opened it.
     */
    public void onClick() {
        finish();
    }
}
