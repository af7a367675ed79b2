package com.gl.education.person.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The user's teaching assistants: the page it is given.
 */
public class MyJFCollectionActivity extends BaseWebActivity {
}
