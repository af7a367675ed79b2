/*
 * Stores the AgentWeb instance and context given by its creator, and exposes no methods for page
 * scripts to call.
 */
package com.gl.education.teachingassistant.interactive;

import android.content.Context;

import com.just.agentweb.AgentWeb;

/**
 * @Des:     JavaScript与java交互
 */
public class JFBookWKInteractive {

    private AgentWeb mAgentWeb;
    private Context context;

    public JFBookWKInteractive(AgentWeb agent, Context context) {
        this.mAgentWeb = agent;
        this.context = context;
    }

}
