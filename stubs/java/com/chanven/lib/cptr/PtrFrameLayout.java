// Stand-in for PtrFrameLayout of the cptr pull-to-refresh library (not served). It wraps one
// content view (its last child) under a header. Pulling the content down from its top by more
// than the header's height times the ratio (after resistance) starts a refresh: the handler's
// onRefreshBegin is called, and refreshComplete ends it. Scrolling the content to its end while
// load-more is enabled calls the load-more listener once, until loadMoreComplete.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

public class PtrFrameLayout extends FrameLayout {
    protected final TextView header;
    private final TextView footer;
    private View content;
    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;
    private boolean loadMoreEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;
    private float offset;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkLoadMore();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        // The header is always this built-in text view, 60dp high, and onPullChanged sets its
        // wording. The library instead uses the header view given in XML or through setHeaderView.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density), Gravity.TOP));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("加载中...");
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, header.getLayoutParams().height));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The built-in header is child 0, so the content is the last inflated child. It stays null
        // when the layout declares no child. The library takes both header and content from the
        // children declared in XML.
        content = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        header.bringToFront();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /** True: the refresh starts as soon as the pull is far enough, without waiting for release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** True: the header stays shown above the content while refreshing. */
    public void setKeepHeaderWhenRefresh(boolean keepHeaderWhenRefresh) {
        this.keepHeaderWhenRefresh = keepHeaderWhenRefresh;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /**
     * Starts the refresh at once; the library first animates the header down.
     */
    public void autoRefresh() {
        startRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        onRefreshComplete();
        moveContent(0, durationToCloseHeader);
    }

    /** Ends a load-more; with hasMore false, load-more stays off until enabled again. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
        RecyclerAdapterWithHF adapter = footerAdapter();
        if (adapter != null) {
            adapter.removeFooter(footer);
        }
    }

    protected void onRefreshComplete() {
    }

    protected void onPullChanged(boolean overThreshold) {
        header.setText(refreshing ? "正在刷新..." : overThreshold ? "松开刷新" : "下拉刷新");
    }

    private int refreshHeight() {
        return (int) (header.getLayoutParams().height * ratioOfHeaderHeightToRefresh);
    }

    private void startRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        onPullChanged(true);
        moveContent(keepHeaderWhenRefresh ? header.getLayoutParams().height : 0, durationToClose);
        header.setVisibility(VISIBLE);
        ptrHandler.onRefreshBegin(this);
    }

    private void moveContent(final float to, int duration) {
        offset = to;
        if (content != null) {
            content.animate().translationY(to).setDuration(duration).start();
        }
        header.setVisibility(to > 0 || refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!pulling && !refreshing && ptrHandler != null
                        && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && ptrHandler.checkCanDoRefresh(this, content, header)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Only the content moves, by translation, while the header stays at the top.
                    // The library shifts header and content together with offsetTopAndBottom.
                    offset = Math.max(0, dy / resistance);
                    if (content != null) {
                        content.setTranslationY(offset);
                    }
                    header.setVisibility(VISIBLE);
                    onPullChanged(offset >= refreshHeight());
                    if (pullToRefresh && offset >= refreshHeight()) {
                        pulling = false;
                        startRefresh();
                    }
                    return true;
                }
                if (dy < 0) {
                    boolean handled = super.dispatchTouchEvent(event);
                    checkLoadMore();
                    return handled;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= refreshHeight()) {
                        startRefresh();
                    } else {
                        moveContent(0, durationToClose);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void checkLoadMore() {
        if (loadMoreEnable && !loadingMore && !refreshing && onLoadMoreListener != null && content != null
                && !content.canScrollVertically(1)) {
            loadingMore = true;
            RecyclerAdapterWithHF adapter = footerAdapter();
            if (adapter != null) {
                adapter.addFooter(footer);
            }
            onLoadMoreListener.loadMore();
        }
    }

    private RecyclerAdapterWithHF footerAdapter() {
        // A footer is shown only for a RecyclerView whose adapter is a RecyclerAdapterWithHF. The
        // library also has load-more handling for ListView and GridView content.
        if (content instanceof android.support.v7.widget.RecyclerView) {
            Object adapter = ((android.support.v7.widget.RecyclerView) content).getAdapter();
            return adapter instanceof RecyclerAdapterWithHF ? (RecyclerAdapterWithHF) adapter : null;
        }
        return null;
    }
}
