package com.gl.education.evaluation.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A live lesson: the page it is given.
 */
public class WSPKLivingActivity extends BaseWebActivity {
}
