package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book's answers and analysis: the page it is given.
 */
public class JFBookAnalysisActivity extends BaseWebActivity {
}
