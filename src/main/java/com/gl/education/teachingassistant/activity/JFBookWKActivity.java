/*
 * Shows a lesson page and exposes a JFBookWKInteractive to its scripts under the name "android".
 */
package com.gl.education.teachingassistant.activity;

import android.os.Bundle;

import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.teachingassistant.interactive.JFBookWKInteractive;

/**
 * A teaching-assistant book's lesson video page, with its bridge.
 */
public class JFBookWKActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after the base onCreate, since the bridge goes onto mAgentWeb.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new JFBookWKInteractive(mAgentWeb, this));
    }
}
