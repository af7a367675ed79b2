package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The page after paying: the page it is given.
 */
public class JFBookPaySuccessActivity extends BaseWebActivity {
}
