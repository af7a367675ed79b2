package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (OrderPayment): the page it is given.
 */
public class JFBookOrderPaymentActivity extends BaseWebActivity {
}
