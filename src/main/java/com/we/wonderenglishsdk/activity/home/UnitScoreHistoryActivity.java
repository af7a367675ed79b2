/*
 * Shows one user's score history for one unit, loaded from the server into
 * UnitHistoryListAdapter.items as DateScore rows. onCreate reads unit_id and user_id from the
 * intent. setupViews runs after UnitScoreHistoryActivity_ binds the views. It sets up the list and
 * the pull-to-refresh header, builds historyUrl from those ids and the access token, and calls
 * loadHistory. Each pull and the delayed autoRefresh call loadHistory again, which replaces the
 * rows on success and closes the header.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.UnitHistoryListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.DateScore;
import com.we.wonderenglishsdk.widgets.DivItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UnitScoreHistoryActivity_ inflates the layout named here and binds the fields below from the ids
 * recyler_view and recyler_view_frame.
 */
@EActivity(resName = "weactivity_unit_score_history")
public class UnitScoreHistoryActivity extends BaseActivity {

    @ViewById RecyclerView historyRecyclerView;
    @ViewById PtrClassicFrameLayout refreshLayout;

    UnitHistoryListAdapter historyAdapter;
    /**
     * Taken from the "unit_id" extra, or 0 when it is absent. It goes into the path of historyUrl.
     */
    int unitId;
    int userId;

    /**
     * Stays empty until setupViews builds it, and loadHistory reads it on every load.
     */
    private String historyUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unitId = getIntent().getIntExtra("unit_id", 0);
        // The user whose history is shown, as the score row that opens this screen names it.
        userId = getIntent().getIntExtra("user_id", WeApplication.currentUser.getUser_id());
    }

    @AfterViews
    void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(UnitScoreHistoryActivity.this);
        historyAdapter = new UnitHistoryListAdapter(this);

        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLayoutManager(layoutManager);

        DivItemDecoration divItemDecoration = new DivItemDecoration(1, true);
        historyRecyclerView.addItemDecoration(divItemDecoration);

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);

        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // The 100 ms delay lets the handler below and historyUrl be set first. The header then
        // opens and onRefreshBegin calls loadHistory with a URL that is ready.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHistory();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        historyAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(UnitScoreHistoryActivity.this, "load more complete");
                    }
                }, 1000);
            }
        });

        // For example, unitId 7 and userId 42 give a path ending in wetalkgetUnitsMtHistoryList/7,
        // followed by ?access_token=… and then &user_id=42.
        historyUrl = Global.componentsUrl + "courses/wetalkgetUnitsMtHistoryList/" + unitId + "?access_token=" + WeApplication.currentUser.getAccess_token()
                + "&user_id=" + userId;

        loadHistory();
    }

    /**
     * StudentUnlockActivity_ is not involved here. UnitScoreHistoryActivity_ wires only nav_back
     * to this handler.
     */
    @Click(resName = "nav_back")
    void onNavClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        }
    }

    /**
     * On success the rows are replaced. The header is closed on no network, an error code,
     * success, onError or when parsing throws.
     */
    private void loadHistory() {
        try {
            // Without a network, the header is closed at once. Otherwise the header opened by
            // autoRefresh would stay open, since no request is made.
            if (!Global.checkNetwork(UnitScoreHistoryActivity.this)){
                ToastUtil.showLong(UnitScoreHistoryActivity.this, "网络未连接");

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        refreshLayout.refreshComplete();
                        refreshLayout.setLoadMoreEnable(false);
                    }
                });

                return;
            }

            OkHttpUtils.get()
                    .url(historyUrl)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            // Shows a load-failure toast and leaves the current rows on screen,
                            // since the adapter is not touched.
                            ToastUtil.showLong(UnitScoreHistoryActivity.this, "加载失败");

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.log(tag, response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // getInt and getJSONArray throw on missing keys. The catch below
                                // shows a message and closes the header.
                                int code = jsonObject.getInt(Global.errorCodeKey);

                                if (code == 0) { // success
                                    // Cleared before parsing, so a successful load replaces the
                                    // old rows instead of appending to them.
                                    historyAdapter.items.clear();

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject scoreObject = jsonArray.getJSONObject(i);
                                        DateScore dateScore = new DateScore(scoreObject);
                                        historyAdapter.items.add(dateScore);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            historyAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                } else {
                                    // "" if the description key is absent. An empty message
                                    // shows no toast.
                                    String msg = jsonObject.optString(Global.errorDescKey);
                                    if (!msg.isEmpty()){
                                        ToastUtil.showLong(UnitScoreHistoryActivity.this, msg);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                    // Besides the toast and closing the header, this code signs
                                    // the user out and closes this screen.
                                    if (code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showLong(UnitScoreHistoryActivity.this, "加载失败");

                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        // A throw can come partway through the loop after items
                                        // was cleared. notifyDataSetChanged shows what was parsed:
                                        // if entry 3 throws, rows 0 to 2 stay.
                                        historyAdapter.notifyDataSetChanged();
                                        refreshLayout.refreshComplete();
                                        refreshLayout.setLoadMoreEnable(false);
                                    }
                                });
                            }
                        }
                    });

        } catch (Exception ex) {
            // Covers errors raised while building or starting the request. The header is not
            // closed on this path.
            Global.logException(ex);
        }
    }
}
