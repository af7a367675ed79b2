package com.gl.education.teachingassistant.event;

/**
 * Posted when a page asks to go to login.
 */
public class JSJFBookMenuLoginEvent {
}
