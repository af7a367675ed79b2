package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The page after buying a book: the page it is given.
 */
public class JCBookBuySuccessActivity extends BaseWebActivity {
}
