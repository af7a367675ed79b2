package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * A teaching-assistant book page (OtherMore): the page it is given.
 */
public class JFBookOtherMoreActivity extends BaseWebActivity {
}
