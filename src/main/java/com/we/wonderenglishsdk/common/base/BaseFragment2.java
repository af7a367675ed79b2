/*
 * Base for framework (non-support) fragments that gives each subclass a tag equal to its runtime
 * simple class name.
 */
package com.we.wonderenglishsdk.common.base;

import android.app.Fragment;

public class BaseFragment2 extends Fragment {

    protected final String tag = getClass().getSimpleName();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
