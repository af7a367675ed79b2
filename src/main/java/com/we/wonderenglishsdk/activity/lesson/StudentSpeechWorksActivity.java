/*
 * Shows a paged list of speech works fetched from the server, with pull-to-refresh and load-more.
 * onCreate sets the sort flag, a page size of 20 and page 0. bindViews sets up the RecyclerView
 * behind a header/footer wrapping adapter, configures the refresh layout, triggers the first
 * refresh automatically, and opens SpeechDetailActivity_ for a tapped row. refreshData requests
 * page 0 and replaces the list, while loadMoreData requests the current pageIndex and appends to
 * it. Both advance pageIndex on success and leave load-more enabled only when the returned page
 * had items. speechList is the same list the adapter displays, so changes appear only after
 * headerAdapter is notified.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.StudentSpeechworkListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.SpeechContentObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

// 练习曲作品列表
@EActivity(resName = "weactivity_student_speechwork")
public class StudentSpeechWorksActivity extends BaseActivity {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    /**
     * The list instance is handed to the adapter in bindViews and is only cleared or added to,
     * never replaced, so the adapter always reads the current data.
     */
    private List<SpeechContentObject> speechList;            // 作品列表
    String requestUrl;
    /**
     * Sent as the time_sort query parameter on every request; it stays 1 here.
     */
    int timeSort;                                            // 排序方式
    int pageSize;                                            // 每页数据量
    /**
     * Index of the next page to request. For example, a refresh fetches page 0 and sets this to 1;
     * the next load-more fetches page 1 and sets it to 2.
     */
    int pageIndex;                                           // 当前页号
    private StudentSpeechworkListAdapter adapter;
    private RecyclerAdapterWithHF headerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speechList = new ArrayList<>();
        timeSort = 1;
        pageSize = 20;
        pageIndex = 0;
        String apiUrl = "lessonparts/wetalkgetSpeechContentList/";
        // refreshData and loadMoreData rebuild this URL before each request; the value set here is
        // not sent by itself.
        requestUrl = Global.componentsUrl + apiUrl + pageSize + "/" + pageIndex + "/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void bindViews() {
        Logger.log(tag, "AfterViews");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same speechList instance, and the wrapper is what the RecyclerView
        // uses, so notifications go to headerAdapter.
        this.adapter = new StudentSpeechworkListAdapter(this, speechList);
        headerAdapter = new RecyclerAdapterWithHF(adapter);
        this.recyclerView.setAdapter(headerAdapter);

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Starts the first load. autoRefresh ends up in the PtrHandler's onRefreshBegin, which
        // calls refreshData; the handler is registered below, within the 100 ms delay.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The next page is fetched one second after the load-more trigger.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadMoreData();

                    }
                }, 1000);
            }
        });
        adapter.setmListener(new StudentSpeechworkListAdapter.DetailClickListener() {
            @Override
            public void onDetailClick(int index) {
                // index is used as a position in speechList. The chosen work is sent as the
                // "content" extra that SpeechDetailActivity reads in onCreate.
                SpeechContentObject speech = speechList.get(index);
                Intent it = new Intent(StudentSpeechWorksActivity.this, SpeechDetailActivity_.class);
                it.putExtra("content", speech);
                startActivityForResult(it, 1);
                // Called right after starting the activity so that the custom enter and exit
                // animations replace the default transition.
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });

    }

    /*
        @Click里边参数resName的值代表的是id为nav_back的控件
        当点击此控件的时候会触发该方法
        注意@Click注解的方法不能有返回值
     */
    @Click(resName = "nav_back")
    void onBackClick(View btn) {
        if (btn.getId() == R.id.nav_back) {
            finish();
        }
    }

    private void refreshData() {
        // A refresh always starts again from the first page.
        pageIndex = 0;
        String apiUrl = "lessonparts/wetalkgetSpeechContentList/";
        requestUrl = Global.componentsUrl + apiUrl + pageSize + "/" + pageIndex + "/?access_token=" + WeApplication.currentUser.getAccess_token();
        // The parameter is joined with '&' because the URL already has a query string starting
        // with ?access_token.
        requestUrl = requestUrl + "&time_sort=" + timeSort;

        try {
            // When offline, it shows a toast and ends the refresh at once so the header does not
            // keep spinning.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                refreshLayout.refreshComplete();
                return;
            }
            // tag(this) lets onDestroy cancel this request; the other query parameters are added
            // by OkHttpUtils.
            OkHttpUtils.get().url(requestUrl).addParams("app_version", "1.0.1").addParams("device_platform", "android").
                    addParams("uuid", WeApplication.getUUid()).tag(this).build().
                    execute(new StringCallback() {
                        @Override
                        public void onResponse(final String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            refreshLayout.refreshComplete();
                        }

                        // Parses the reply. An error code of 0 means success, and "data" is then
                        // read as an array of works.
                        public void handleResponse(final String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject result = new JSONObject(response);
                                int error = result.getInt(Global.errorCodeKey);
                                if (error == 0) {
                                    // The next page to fetch is 1, because this request loaded
                                    // page 0.
                                    pageIndex++;
                                    // Clearing before adding means a refresh replaces the list
                                    // instead of extending it.
                                    speechList.clear();
                                    final JSONArray array = result.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject speechData = array.getJSONObject(i);
                                        SpeechContentObject data = new SpeechContentObject(speechData);
                                        speechList.add(data);
                                    }
                                    // The adapter and the refresh layout are updated inside
                                    // runOnUiThread so those changes happen on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            // An empty page turns load-more off, and any non-empty
                                            // page turns it on; for example, 20 items enable it
                                            // and 0 items disable it.
                                            if (array.length() > 0) {
                                                refreshLayout.setLoadMoreEnable(true);
                                            } else {
                                                refreshLayout.setLoadMoreEnable(false);
                                            }
                                        }
                                    });

                                } else {
                                    // For a non-zero code, the refresh header is closed and the
                                    // server's error description, if there is one, is shown.
                                    refreshLayout.refreshComplete();
                                    String errorStr = result.optString(Global.errorDescKey);
                                    if (!errorStr.isEmpty()) {
                                        //提示框
                                        ToastUtil.showLong(StudentSpeechWorksActivity.this, errorStr);
                                    }
                                    // This code signs the user out and closes the list.
                                    if (error == 999999) {
                                        //需要用户重新登陆
                                        WeApplication.signOut();
                                        StudentSpeechWorksActivity.this.finish();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                refreshLayout.refreshComplete();
                            }
                        }

                    });
        } catch (Exception ex) {
            Global.logException(ex);
        }
    }

    /**
     * Uses the current pageIndex without resetting it and appends the results. For example, with
     * pageIndex 1 the path ends in /20/1/.
     */
    private void loadMoreData() {
        String apiUrl = "lessonparts/wetalkgetSpeechContentList/";
        requestUrl = Global.componentsUrl + apiUrl + pageSize + "/" + pageIndex + "/?access_token=" + WeApplication.currentUser.getAccess_token();
        requestUrl = requestUrl + "&time_sort=" + timeSort;

        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                // Ends the load-more indicator when offline.
                refreshLayout.loadMoreComplete(true);
                return;
            }
            OkHttpUtils.get().url(requestUrl).addParams("app_version", "1.0.1").addParams("device_platform", "android").
                    addParams("uuid", WeApplication.getUUid()).tag(this).build().
                    execute(new StringCallback() {
                        @Override
                        public void onResponse(final String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            refreshLayout.loadMoreComplete(true);
                        }

                        public void handleResponse(final String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject result = new JSONObject(response);
                                int error = result.getInt(Global.errorCodeKey);
                                if (error == 0) {
                                    // Advances to the following page, and the loop below appends
                                    // without clearing, so earlier pages stay in the list.
                                    pageIndex++;

                                    final JSONArray array = result.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject speechData = array.getJSONObject(i);
                                        SpeechContentObject data = new SpeechContentObject(speechData);
                                        speechList.add(data);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerAdapter.notifyDataSetChanged();
                                            refreshLayout.loadMoreComplete(true);
                                            // If this page came back empty there is nothing more
                                            // to load, so load-more is disabled.
                                            if (array.length() > 0) {
                                                refreshLayout.setLoadMoreEnable(true);
                                            } else {
                                                refreshLayout.setLoadMoreEnable(false);
                                            }

                                        }
                                    });

                                } else {
                                    // An error reply ends the load-more indicator and shows the
                                    // server's message; code 999999 also signs out, just as in
                                    // refreshData.
                                    refreshLayout.loadMoreComplete(true);
                                    String errorStr = result.optString(Global.errorDescKey);
                                    if (!errorStr.isEmpty()) {
                                        //提示框
                                        ToastUtil.showLong(StudentSpeechWorksActivity.this, errorStr);
                                    }
                                    if (error == 999999) {
                                        //需要用户重新登陆
                                        WeApplication.signOut();
                                        StudentSpeechWorksActivity.this.finish();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                refreshLayout.loadMoreComplete(true);
                            }
                        }

                    });
        } catch (Exception ex) {
            Global.logException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list requests that refreshData and loadMoreData tagged with this activity,
        // so their callbacks no longer arrive once it is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
