package com.gl.education.evaluation.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A lesson: the page it is given.
 */
public class WSPKLessonActivity extends BaseWebActivity {
}
