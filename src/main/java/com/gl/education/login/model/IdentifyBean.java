package com.gl.education.login.model;

/**
 * The server's reply: result 1000 is success, message says why not.
 */
public class IdentifyBean {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
