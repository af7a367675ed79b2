package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (Analysis): the page it is given.
 */
public class JFBookAnalysisActivity extends BaseWebActivity {
}
