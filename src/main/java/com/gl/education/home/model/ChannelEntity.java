package com.gl.education.home.model;

/**
 * A channel of the home page: its tab name and the page it shows.
 */
public class ChannelEntity {

    private String name;
    private String url;

    public ChannelEntity(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
