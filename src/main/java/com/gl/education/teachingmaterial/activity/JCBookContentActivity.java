package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-material book page (Content): the page it is given.
 */
public class JCBookContentActivity extends BaseWebActivity {
}
