/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): the init callback. Called members only.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
