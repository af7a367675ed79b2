/*
 * Extends RecyclerView with a load-more footer and AdapterView-style item clicks. setAdapter wraps
 * the caller's adapter in mAdapter, which appends one footer row while an OnLoadListener is set
 * and relays the inner adapter's change notices through AdapterDataObserverProxy. When a downward
 * scroll comes to rest in the LOAD_MORE state and the footer is the last visible position, the
 * state moves to LOADING and onLoadMore is called. The loader then calls setLoadState, which
 * updates the footer, and in LOAD_ERROR a tap on the footer calls onRetry.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class JRecyclerView extends RecyclerView {

    // load states; LOAD_MORE also serves as the footer's view type
    public static final int LOAD_MORE = 38183;
    private static final int LOADING = 38184;
    public static final int LOAD_ERROR = 38185;
    public static final int LOAD_ALL = 38192;

    // layout manager kinds
    private static final int LINEAR_TYPE = 38193;
    private static final int GRID_TYPE = 38194;
    private static final int STAGGER_GRID_TYPE = 38195;

    /**
     * Starts in LOAD_MORE, so the first scroll to the bottom can load; only this state lets a
     * scroll start a load.
     */
    private int loadState = LOAD_MORE;
    /**
     * Set by setLayoutManager; chooses how the bottom is detected and how the footer spans
     * columns. Zero means an unrecognised manager.
     */
    private int layoutType = LINEAR_TYPE;
    private boolean scrolledDown = false;
    private mAdapter wrapperAdapter;
    private OnLoadListener loadListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public JRecyclerView(Context context) {
        this(context, null);
    }

    public JRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The loader reports how its load ended: LOAD_MORE lets the next scroll load again, LOAD_ERROR
     * offers a retry and LOAD_ALL ends loading.
     */
    public void setLoadState(int loadState) {
        // With no wrapper yet only the field changes.
        this.loadState = loadState;
        if (wrapperAdapter != null) {
            wrapperAdapter.updateFooter();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return itemLongClickListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old wrapper's observer is unregistered first, so the previous inner adapter stops
        // sending notices to a wrapper that is being dropped.
        if (wrapperAdapter != null) {
            wrapperAdapter.innerAdapter.unregisterAdapterDataObserver(wrapperAdapter.observer);
        }
        // A null adapter leaves no wrapper, so the footer, scroll loading and click routing all
        // stop.
        this.wrapperAdapter = adapter == null ? null : new mAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // be taken as linear. Any other manager clears layoutType.
        if (layout instanceof GridLayoutManager) {
            layoutType = GRID_TYPE;
        } else if (layout instanceof LinearLayoutManager) {
            layoutType = LINEAR_TYPE;
        } else if (layout instanceof StaggeredGridLayoutManager) {
            layoutType = STAGGER_GRID_TYPE;
        } else {
            layoutType = 0;
        }

    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Only the latest reported step counts: dy of 0 or less clears the flag.
        scrolledDown = dy > 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Loading starts only when an adapter with rows and a load listener both exist, the last
        // scroll step was downward, scrolling has come to rest, and the state is LOAD_MORE.
        if (wrapperAdapter != null && wrapperAdapter.getItemCount() > 0 && loadListener != null && scrolledDown) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                if (loadState == LOAD_MORE) {
                    boolean isBottom = false;

                    // The footer sits at getItemCount() - 1: with 20 inner items and a listener
                    // the count is 21, and the bottom is reached when position 20 is the last
                    // visible one.
                    if (layoutType == LINEAR_TYPE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                        isBottom = layoutManager.findLastVisibleItemPosition() == wrapperAdapter.getItemCount() - 1;
                    } else if (layoutType == GRID_TYPE) {
                        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                        isBottom = layoutManager.findLastVisibleItemPosition() == wrapperAdapter.getItemCount() - 1;
                    } else if (layoutType == STAGGER_GRID_TYPE) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                        // Each span reports its own last visible position; the bottom counts as
                        // reached only if all of them equal the footer position, so [20, 20]
                        // passes and [19, 20] does not.
                        int[] pos = layoutManager.findLastVisibleItemPositions(null);
                        isBottom = true;
                        for (int i = 0; i < pos.length; i++) {
                            if (pos[i] != wrapperAdapter.getItemCount() - 1) {
                                isBottom = false;
                                break;
                            }
                        }
                    } else {
                        // With an unrecognised layout manager the bottom cannot be checked, so
                        // every qualifying scroll counts as reaching it.
                        isBottom = true;
                    }
                    // Since the state was LOAD_MORE, this can only move to LOADING; later scrolls
                    // then start nothing until the loader calls setLoadState(LOAD_MORE).
                    loadState = isBottom ? LOADING : LOAD_MORE;
                    if (isBottom) {
                        loadListener.onLoadMore();
                        wrapperAdapter.updateFooter();
                    }
                }

            }
        }

    }

    /**
     * Positions 0 to n-1 belong to the inner adapter and, while a load listener is set, position n
     * is the footer; the count and type checks read loadListener on every call.
     */
    private class mAdapter extends RecyclerView.Adapter {
        private RecyclerView.Adapter innerAdapter;
        private RecyclerHolder footerHolder;
        private AdapterDataObserverProxy observer;

        public mAdapter(RecyclerView.Adapter adapter) {
            this.innerAdapter = adapter;
            this.observer = new AdapterDataObserverProxy(this);
            innerAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            if (loadListener != null) {
                return innerAdapter.getItemCount() + 1;
            }
            return innerAdapter.getItemCount();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The footer needs no data; binding it only makes it span the whole row under grid and
            // staggered managers.
            if (getItemViewType(position) == LOAD_MORE) {
                if (layoutType == STAGGER_GRID_TYPE) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams
                            = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);

                } else if (layoutType == GRID_TYPE) {
                    final GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                    final GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                    // The footer position takes every span; other positions go to the lookup that
                    // was in place before, or take one span if there was none.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (loadListener != null && position == wrapperAdapter.getItemCount() - 1) {
                                return layoutManager.getSpanCount();
                            } else if (spanSizeLookup != null) {
                                return spanSizeLookup.getSpanSize(position);
                            }
                            return 1;
                        }
                    });
                }
            } else {
                // These listeners are set after the inner bind, so they replace any click
                // listeners the inner adapter put on itemView.
                innerAdapter.onBindViewHolder(holder, position);
                // Clicks report the holder's current adapter position, with a null parent and id 0;
                // a holder waiting for the next layout has none, and its click is dropped.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null && holder.getAdapterPosition() != NO_POSITION) {
                            itemClickListener.onItemClick(null, v, holder.getAdapterPosition(), 0);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true only when a listener handled it lets an unhandled long
                        // press go on as normal.
                        if (itemLongClickListener != null && holder.getAdapterPosition() != NO_POSITION) {
                            itemLongClickListener.onItemLongClick(null, v, holder.getAdapterPosition(), 0);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == LOAD_MORE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.load_footer, parent, false);
                // Kept so updateFooter can change the footer without a rebind; only the most
                // recently created footer holder is tracked.
                footerHolder = new RecyclerHolder(view);
                return footerHolder;
            } else {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // LOAD_MORE doubles as the footer's view type, so the inner adapter must not use that
            // value for its own rows, or they would be created as footers.
            if (loadListener != null && position == getItemCount() - 1) {
                return LOAD_MORE;
            }
            return innerAdapter.getItemViewType(position);
        }


        /**
         * Does nothing until the footer holder exists. Each state sets its own text, and the
         * progress bar shows only while LOADING.
         */
        public void updateFooter() {
            if (footerHolder != null) {
                switch (loadState) {
                    case LOAD_MORE:
                        footerHolder.setFooterText("\u6ed1\u52a8\u52a0\u8f7d\u66f4\u591a");
                        footerHolder.hideProgress();
                        break;
                    case LOADING:
                        footerHolder.setFooterText("\u6b63\u5728\u52a0\u8f7d\u4e2d");
                        footerHolder.showProgress();
                        break;
                    case LOAD_ERROR:
                        footerHolder.setFooterText("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5");
                        footerHolder.hideProgress();
                        footerHolder.itemView.setClickable(true);
                        // This listener stays on the footer after the state changes, so it acts
                        // only in LOAD_ERROR; loadListener is set whenever the footer exists.
                        footerHolder.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (loadState == LOAD_ERROR) {
                                    loadListener.onRetry();
                                    // Moving to LOADING at once means repeated taps do not call
                                    // onRetry again until the loader reports another error.
                                    loadState = LOADING;
                                    updateFooter();
                                }
                            }
                        });
                        break;
                    case LOAD_ALL:
                        footerHolder.setFooterText("\u5df2\u52a0\u8f7d\u5168\u90e8\u6570\u636e");
                        footerHolder.hideProgress();
                        break;
                }
            }
        }

        public class RecyclerHolder extends ViewHolder {
            private TextView textView;
            private ProgressBar progressBar;

            public RecyclerHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.textview_load_footer);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_load_footer);
            }

            public void setFooterText(String text) {
                if (textView != null) textView.setText(text);
            }

            public void showProgress() {
                if (progressBar != null) progressBar.setVisibility(VISIBLE);
            }

            public void hideProgress() {
                if (progressBar != null) progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Passes the inner adapter's change notices on to the wrapper at the same positions, which
     * stay valid because inner rows come first and the footer follows them.
     */
    private class AdapterDataObserverProxy extends AdapterDataObserver {
        private RecyclerView.Adapter adapter;

        public AdapterDataObserverProxy(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * onLoadMore follows a scroll to the bottom and onRetry a tap on the error footer; in both
     * cases the state is already LOADING, so the loader should finish with setLoadState.
     */
    public interface OnLoadListener {
        void onLoadMore();

        void onRetry();
    }

}
