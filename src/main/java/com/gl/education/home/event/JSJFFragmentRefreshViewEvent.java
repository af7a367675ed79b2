package com.gl.education.home.event;

/**
 * Posted when a page asks for the bookshelf to be refreshed.
 */
public class JSJFFragmentRefreshViewEvent {
}
