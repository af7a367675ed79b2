package com.gl.education.evaluation.activity;

import com.gl.education.home.base.BaseWebActivity;

/**
 * Announcements: the page it is given.
 */
public class WSPKAnnounceActivity extends BaseWebActivity {
}
