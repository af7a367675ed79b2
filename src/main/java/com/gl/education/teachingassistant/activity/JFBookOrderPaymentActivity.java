package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Paying an order for a book: the page it is given.
 */
public class JFBookOrderPaymentActivity extends BaseWebActivity {
}
