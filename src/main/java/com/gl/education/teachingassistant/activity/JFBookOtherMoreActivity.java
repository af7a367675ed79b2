package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * More teaching-assistant books: the page it is given.
 */
public class JFBookOtherMoreActivity extends BaseWebActivity {
}
