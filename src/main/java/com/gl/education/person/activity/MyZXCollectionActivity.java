package com.gl.education.person.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The user's collected news: the page it is given.
 */
public class MyZXCollectionActivity extends BaseWebActivity {
}
