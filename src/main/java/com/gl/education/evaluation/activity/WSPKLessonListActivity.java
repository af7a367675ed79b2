package com.gl.education.evaluation.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The lesson list: the page it is given.
 */
public class WSPKLessonListActivity extends BaseWebActivity {
}
