package com.gl.education.person.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The recharge centre: the page it is given.
 */
public class RechargeCenterActivity extends BaseWebActivity {
}
