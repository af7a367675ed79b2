package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (PaySuccess): the page it is given.
 */
public class JFBookPaySuccessActivity extends BaseWebActivity {
}
