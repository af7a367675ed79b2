// Stand-in for PtrHandler of the cptr pull-to-refresh library (com.chanven.lib:cptr, not served):
// asked whether a pull may start a refresh, and told when one begins.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
