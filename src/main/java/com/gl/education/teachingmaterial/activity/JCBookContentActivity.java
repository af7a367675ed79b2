package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A book's content: the page it is given.
 */
public class JCBookContentActivity extends BaseWebActivity {
}
