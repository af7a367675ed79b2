/*
 * Shows a pull-to-refresh list of the current user's teacher classes, fetched from a JSON
 * endpoint. Once views are bound, initViews sets up the RecyclerView and refresh header, builds
 * the request URL from Global.componentsUrl and the current user's access token, and calls
 * loadClasses. Each pull on the header calls loadClasses again. loadClasses checks the network and
 * sends a GET tagged with this fragment; parseResponse then replaces adapter.classes with the
 * parsed entries and closes the header on the UI thread. onDetach cancels any request still
 * carrying that tag.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.HomeClassListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseFragment2;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.ClassObject;
import com.we.wonderenglishsdk.widgets.DivItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(resName = "wefragment_home_class")
public class HomeClassFragment extends BaseFragment2 {

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;

    HomeClassListAdapter adapter;
    private String requestUrl;
    /**
     * Set in onAttach and used as the context for the layout manager and adapter, so initViews
     * depends on onAttach having run first.
     */
    private FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    void initViews() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        adapter = new HomeClassListAdapter(activity);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DivItemDecoration(LinearLayoutManager.VERTICAL, true));

        refreshLayout.setLastUpdateTimeRelateObject(this.getActivity().getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // The handler only starts a reload. The header is closed later by whichever branch of
        // loadClasses or its callback finishes.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

                loadClasses();
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more sends no request. After a one-second delay on a Handler bound to the
                // calling thread's looper, it redraws the current list and marks load-more
                // complete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);

                        ToastUtil.showLong(getActivity(), "load more complete");
                    }
                }, 1 * 1000);
            }
        });

        // The URL is built once, here. A token change after views are bound is not picked up until
        // initViews runs again. WeApplication.currentUser must be non-null at this point.
        requestUrl = Global.componentsUrl + "groups/wetalkgetTeacherClass/?access_token=" + WeApplication.currentUser.getAccess_token();

        // The first load runs directly, without showing the refresh header.
        loadClasses();
    }

    @Override
    public void onDetach() {
        // Cancels requests that loadClasses tagged with this fragment and that are still in
        // flight.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDetach();
    }

    private void loadClasses() {

        try {
            // With no network, this shows a network-not-connected toast, closes the header,
            // disables load-more and returns without sending a request.
            if (!Global.checkNetwork(getActivity())) {

                ToastUtil.showLong(getActivity(), "网络未连接");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        refreshLayout.setLoadMoreEnable(false);
                    }
                });

                return;
            }

            // tag(this) ties the request to the cancelTag call in onDetach.
            OkHttpUtils
                    .get()
                    .url(requestUrl)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            ToastUtil.showLong(getActivity(), "加载失败");
                            // The null check covers a callback arriving after the view fields have
                            // been cleared.
                            if (refreshLayout != null) {
                                refreshLayout.refreshComplete();
                                refreshLayout.setLoadMoreEnable(false);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The cast assumes the StringCallback delivers the body as a String.
                            parseResponse((String) response, id);
                        }

                        public void parseResponse(String response, int id) {

                            Logger.log(tag, response);

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getInt throws JSONException if the code key is missing or not
                                // numeric. The catch below prints the error and closes the header.
                                int retCode = jsonObj.getInt(Global.errorCodeKey);

                                if (retCode == 0) {

                                    // The old entries are removed before "data" is read. If
                                    // getJSONArray or a ClassObject constructor throws, the list
                                    // is left empty or partly filled, and the catch closes the
                                    // header without notifying the adapter. Example: a "data"
                                    // array of 3 objects leaves exactly those 3 classes after this
                                    // refresh.
                                    adapter.classes.clear();

                                    JSONArray contentArray = jsonObj.getJSONArray("data");
                                    for (int i = 0; i < contentArray.length(); i++) {

                                        final JSONObject classJson = contentArray.getJSONObject(i);

                                        ClassObject classObject = new ClassObject(classJson);

                                        adapter.classes.add(classObject);
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();

                                            refreshLayout.refreshComplete();
                                            // Load-more is disabled on every path, so only
                                            // pull-to-refresh reloads the list.
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    // optString gives "" when errorDescKey is absent. The
                                    // sign-out below still runs.
                                    String retDesc = jsonObj.optString(Global.errorDescKey);
                                    if (!retDesc.isEmpty()) {
                                        ToastUtil.showLong(getActivity(), retDesc);
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                    // For code 999999, after the toast and the header close above,
                                    // the user is signed out and the host activity finished.
                                    if (retCode == 999999) {
                                        WeApplication.signOut();

                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception ex) {
                                // Any parsing or UI error is printed here, and the header is
                                // closed.
                                ThrowableExtension.printStackTrace(ex);
                                if (refreshLayout != null) {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            // Exceptions thrown while building or dispatching the request are only logged. The
            // header is not closed on this path.
            Global.logException(ex);
        }
    }
}
