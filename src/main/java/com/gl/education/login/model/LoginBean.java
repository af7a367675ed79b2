package com.gl.education.login.model;

/**
 * The server's reply to a login: result 1000 is success; the message is shown either way.
 */
public class LoginBean {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
