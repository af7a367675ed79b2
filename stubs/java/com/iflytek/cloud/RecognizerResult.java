/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): a recognition result (JSON ws[].cw[].w).
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
