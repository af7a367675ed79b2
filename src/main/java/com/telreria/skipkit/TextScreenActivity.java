/*
 * Shows a toolbar and one text: a subclass calls show, which sets the layout, fills the text and
 * installs the toolbar as the action bar.
 */
package com.telreria.skipkit;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A settings row's plain screen: a toolbar with its title and back arrow, and one text.
 */
public class TextScreenActivity extends AppCompatActivity {

    protected void show(String title, CharSequence text) {
        setContentView(R.layout.act_text_screen);
        ((TextView) findViewById(R.id.tv)).setText(text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // Installed last, after its title and icon are set, so a tap on the back arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
