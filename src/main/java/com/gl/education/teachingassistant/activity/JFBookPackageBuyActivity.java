package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Buying a package of teaching-assistant books: the page it is given.
 */
public class JFBookPackageBuyActivity extends BaseWebActivity {
}
