package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-material book page (Shelf): the page it is given.
 */
public class JCBookShelfActivity extends BaseWebActivity {
}
