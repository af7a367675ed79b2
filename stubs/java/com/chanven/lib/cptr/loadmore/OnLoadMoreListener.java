// Stand-in for OnLoadMoreListener of the cptr pull-to-refresh library (not served): told when the
// content is scrolled to its end while load-more is enabled.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
