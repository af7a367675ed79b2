package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Recharge for a teaching-assistant book: the page it is given.
 */
public class JFBookRechargeAactivity extends BaseWebActivity {
}
