package com.gl.education.teachingassistant.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * The page after buying a book: the page it is given.
 */
public class JFBookBuySuccessActivity extends BaseWebActivity {
}
