package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (Content): the page it is given.
 */
public class JFBookContentActivity extends BaseWebActivity {
}
