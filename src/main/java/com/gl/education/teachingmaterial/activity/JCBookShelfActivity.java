package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The teaching-material bookshelf: the page it is given.
 */
public class JCBookShelfActivity extends BaseWebActivity {
}
