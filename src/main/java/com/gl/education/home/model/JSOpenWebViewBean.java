package com.gl.education.home.model;

/**
 * The page a web page asks to open: its address and title.
 */
public class JSOpenWebViewBean {

    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
