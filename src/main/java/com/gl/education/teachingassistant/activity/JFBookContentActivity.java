package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A book's content: the page it is given.
 */
public class JFBookContentActivity extends BaseWebActivity {
}
