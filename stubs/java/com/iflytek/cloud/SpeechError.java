/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): an error: 10118 no speech heard, 20006 recorder failed.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
