package com.gl.education.teachingassistant.event;

import com.gl.education.home.model.JSOpenWebViewBean;

/**
 * Posted when a page asks to open another page.
 */
public class JSJFBookMenuOpenWebViewEvent {

    private JSOpenWebViewBean bean;

    public JSOpenWebViewBean getBean() {
        return bean;
    }

    public void setBean(JSOpenWebViewBean bean) {
        this.bean = bean;
    }
}
