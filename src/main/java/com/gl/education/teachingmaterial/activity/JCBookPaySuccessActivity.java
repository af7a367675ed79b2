package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The page after paying: the page it is given.
 */
public class JCBookPaySuccessActivity extends BaseWebActivity {
}
