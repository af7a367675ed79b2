package com.gl.education.person.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The user's teaching materials: the page it is given.
 */
public class MyJCCollectionActivity extends BaseWebActivity {
}
