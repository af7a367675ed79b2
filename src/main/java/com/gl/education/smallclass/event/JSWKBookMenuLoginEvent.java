package com.gl.education.smallclass.event;

/**
 * Posted when a page asks to go to login.
 */
public class JSWKBookMenuLoginEvent {
}
