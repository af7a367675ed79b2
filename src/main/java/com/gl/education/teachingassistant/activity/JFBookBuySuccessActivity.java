package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (BuySuccess): the page it is given.
 */
public class JFBookBuySuccessActivity extends BaseWebActivity {
}
