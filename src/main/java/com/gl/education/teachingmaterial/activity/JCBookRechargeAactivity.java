package com.gl.education.teachingmaterial.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Recharge for a teaching-material book: the page it is given.
 */
public class JCBookRechargeAactivity extends BaseWebActivity {
}
