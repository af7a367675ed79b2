package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Paying an order for a book: the page it is given.
 */
public class JCBookOrderPaymentActivity extends BaseWebActivity {
}
