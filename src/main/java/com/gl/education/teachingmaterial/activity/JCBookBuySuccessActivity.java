package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-material book page (BuySuccess): the page it is given.
 */
public class JCBookBuySuccessActivity extends BaseWebActivity {
}
