/*
 * Shows a teacher a paged, pull-to-refresh list of student speech submissions from the lessonparts
 * speech content endpoint, filtered by review status and sorted by time. A full reload
 * (loadHomework) resets to page 0, refills the shared speechContents list and increments
 * loadGeneration. Reaching the list end triggers loadMoreHomework after a one-second delay; it
 * appends the next page unless a reload has happened in the meantime. Tapping an item opens one of
 * three detail screens for a result, and a successful result triggers another full reload. The
 * filter panel sets readPapersFilter, and updateFilterView mirrors that value in the panel's icons
 * and selection state.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.TeacherHomeworkListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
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

@EActivity(resName="weactivity_teacher_correcthomework")
public class TeacherCorrectHomeworkActivity extends BaseActivity {
    /**
     * Each view field is assigned in TeacherCorrectHomeworkActivity_.onViewChanged, and some ids
     * differ from the field names: recyclerView comes from recyler_view and refreshLayout from
     * recyler_view_frame.
     */
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    @ViewById
    TextView leftText;
    @ViewById
    TextView rightText;
    @ViewById
    RelativeLayout filterView;
    @ViewById
    RelativeLayout allView;
    @ViewById
    RelativeLayout noCommentView;
    @ViewById
    RelativeLayout commentedView;
    @ViewById
    ImageView allIcon;
    @ViewById
    ImageView noCommentIcon;
    @ViewById
    ImageView commentedIcon;

    /**
     * One list instance is shared by the adapter, both loaders and the click handlers. A full
     * reload clears and refills it, load-more appends to it, and handlers index it by position, so
     * it must never be replaced with a new list.
     */
    private List<SpeechContentObject> speechContents;
    private TeacherHomeworkListAdapter adapter;
    /**
     * Wraps adapter to add header and footer support; data changes are announced on this wrapper.
     */
    private RecyclerAdapterWithHF headerAdapter;

    /**
     * Set to 20 in onCreate and placed in the URL path just before the page index.
     */
    int pageSize;
    /**
     * Holds the index of the next page to request, because each successful response increments it:
     * after the first reload loads page 0, page is 1.
     */
    int page;  //从第0页开始 到第n页
    /**
     * Rebuilt by each load method just before its request, so it always holds the last URL sent.
     */
    String url;
    /**
     * Sent as the time_sort query parameter; onCreate and the right segment both set it to 1.
     */
    int timeSort;
    /**
     * While -1, the is_read_papers parameter is left out of the URL entirely; 0 or 1 is sent as
     * its value.
     */
    int readPapersFilter; //-1 所有 0 未点评 1 已批改
    /**
     * Incremented by every full reload; load-more results started under an older value are dropped.
     */
    int loadGeneration;

    /**
     * The subclass runs this before setContentView, so these defaults and the list exist before
     * initViews wraps speechContents in the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speechContents = new ArrayList<SpeechContentObject>();
        timeSort = 1;
        readPapersFilter = -1;
        pageSize = 20;
        page = 0;
        // Both load methods rebuild url before sending, so this value, which lacks the filter and
        // sort parameters, is replaced before any request goes out.
        url = Global.componentsUrl+"lessonparts/wetalkgetSpeechContentList/"+pageSize+"/"+page+"/?access_token="+WeApplication.currentUser.getAccess_token();
    }

    /**
     * Runs after every view field is bound, and wires the list, the pull-to-refresh header,
     * load-more and item clicks.
     */
    @AfterViews
    void initViews() {
        Logger.log(tag, "AfterViews");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TeacherHomeworkListAdapter(this,speechContents);
        headerAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setAdapter(headerAdapter);

        // Marks the starting filter, -1, as the selected row.
        updateFilterView();

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The first data load comes from here: autoRefresh 100 ms later fires onRefreshBegin,
        // which calls loadHomework.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
        // Every refresh, whether pulled by hand or started by autoRefresh, is a full reload from
        // page 0.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHomework();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The generation is captured when the footer starts loading. If a filter tap
                // raises loadGeneration from 3 to 4 during the 1000 ms wait, the check below sees
                // 3 != 4 and only closes the footer.
                final int generation = loadGeneration;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipping the request keeps a page built for the old filter or sort from
                        // being appended to the freshly reloaded list.
                        if (generation != loadGeneration) {
                            refreshLayout.loadMoreComplete(true);
                            return;
                        }
                        loadMoreHomework();
                    }
                }, 1000);
            }
        });

        // All three handlers pass the tapped item as the "content" extra with request code 1, the
        // code onActivityResult checks before reloading.
        adapter.setmListener(new TeacherHomeworkListAdapter.HomeworkClickListener() {
            @Override
            public void onSpeechClick(int position) {
                SpeechContentObject object = speechContents.get(position);
                Intent intent = new Intent(TeacherCorrectHomeworkActivity.this,TeacherCorrectSpeechActivity_.class);
                intent.putExtra("content",object);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }

            @Override
            public void onContentClick(int position) {
                SpeechContentObject object = speechContents.get(position);
                Intent intent = new Intent(TeacherCorrectHomeworkActivity.this,TeacherCorrectTextActivity_.class);
                intent.putExtra("content",object);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }

            @Override
            public void onDetailClick(int position) {
                SpeechContentObject object = speechContents.get(position);
                Intent intent = new Intent(TeacherCorrectHomeworkActivity.this,SpeechDetailActivity_.class);
                intent.putExtra("content",object);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });
    }

    /**
     * Handles back navigation, showing and hiding the filter panel, re-sorting, and choosing a
     * filter.
     */
    @Click(resName={"nav_back"
            ,"left_segment"
            ,"right_segment"
            ,"back_view"
            ,"all_view"
            ,"no_comment_view"
            ,"commented_view"})
    void onFilterClick(View view)
    {
        if (view.getId() == R.id.nav_back)
        {
            finish();
        }
        else if (view.getId() == R.id.left_segment)
        {
            // The left segment toggles the filter panel open or closed.
            if (filterView.getVisibility() == View.GONE)
            {
                filterView.setVisibility(View.VISIBLE);
            }else {
                filterView.setVisibility(View.GONE);
            }
        }
        else if (view.getId() == R.id.right_segment)
        {
            // The right segment always reloads with timeSort 1 and closes the panel.
            filterView.setVisibility(View.GONE);
            timeSort = 1;
            loadHomework();
        }
        else if (view.getId() == R.id.back_view)
        {
            filterView.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.all_view)
        {
            // The filter is set before loadHomework because that method reads readPapersFilter
            // right away while building the URL. Setting it afterwards would request the previous
            // filter.
            readPapersFilter = -1;
            loadHomework();
            updateFilterView();
            filterView.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.no_comment_view)
        {
            readPapersFilter = 0;
            loadHomework();
            updateFilterView();
            filterView.setVisibility(View.GONE);
        }
        else if (view.getId() == R.id.commented_view)
        {
            readPapersFilter = 1;
            loadHomework();
            updateFilterView();
            filterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three item screens use request code 1. Only RESULT_OK shows the toast and reloads,
        // so cancelled screens leave the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            ToastUtil.showLong(this, "评价成功");
            loadHomework();
        }
    }

    /**
     * Shows the icon and sets selected on exactly the row matching readPapersFilter, and clears
     * the other two. A value other than -1, 0 or 1 leaves the rows unchanged.
     */
    private void updateFilterView()
    {
        if (readPapersFilter == -1)
        {
            allIcon.setVisibility(View.VISIBLE);
            allView.setSelected(true);
            noCommentIcon.setVisibility(View.GONE);
            noCommentView.setSelected(false);
            commentedIcon.setVisibility(View.GONE);
            commentedView.setSelected(false);
        }
        else if (readPapersFilter == 0)
        {
            allIcon.setVisibility(View.GONE);
            allView.setSelected(false);
            noCommentIcon.setVisibility(View.VISIBLE);
            noCommentView.setSelected(true);
            commentedIcon.setVisibility(View.GONE);
            commentedView.setSelected(false);
        }
        else if (readPapersFilter == 1)
        {
            allIcon.setVisibility(View.GONE);
            allView.setSelected(false);
            noCommentIcon.setVisibility(View.GONE);
            noCommentView.setSelected(false);
            commentedIcon.setVisibility(View.VISIBLE);
            commentedView.setSelected(true);
        }
    }

    private void loadHomework()
    {
        // Incrementing first makes every pending or in-flight load-more see a changed generation
        // and discard its page.
        loadGeneration++;
        // A full reload always starts over from the first page.
        page = 0;
        url = Global.componentsUrl+"lessonparts/wetalkgetSpeechContentList/"+pageSize+"/"+page+"/?access_token="+WeApplication.currentUser.getAccess_token();
        // With readPapersFilter 0 and timeSort 1, the URL ends in
        // .../wetalkgetSpeechContentList/20/0/?access_token=...&is_read_papers=0&time_sort=1.
        if (readPapersFilter != -1)
        {
            url += "&is_read_papers="+readPapersFilter;
        }
        url += "&time_sort="+timeSort;
        try {
            // Without a network, only a toast is shown and the refresh header is closed so it does
            // not keep spinning. No request is sent.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                refreshLayout.refreshComplete();
                return;
            }
            // The request is tagged with this activity so onDestroy can cancel it by tag.
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        // The body is a JSON envelope whose error code sits under
                        // Global.errorCodeKey. Code 0 means success, with the items in the "data"
                        // array.
                        public void handleResponse(String responseString, int whichRequest) {

                            Logger.log(tag, responseString);
                            try {
                                JSONObject result = new JSONObject(responseString);
                                int errCode = result.getInt(Global.errorCodeKey);
                                if (errCode == 0) {
                                    // The counter moves past page 0, so the next load-more asks
                                    // for page 1.
                                    page++;
                                    // Clearing before the fill makes a reload replace the list
                                    // rather than grow it.
                                    speechContents.clear();
                                    final JSONArray datas = result.getJSONArray("data");
                                    for (int i = 0; i < datas.length(); i++) {
                                        JSONObject speechContentJson = datas.getJSONObject(i);
                                        SpeechContentObject object = new SpeechContentObject(speechContentJson);
                                        speechContents.add(object);
                                    }

                                    // The list is changed in the callback, and the adapter
                                    // notification and refresh-layout updates are posted to the UI
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            // Load-more stays enabled after any non-empty page, so
                                            // the end of the data is only noticed when a page
                                            // comes back empty.
                                            if (datas.length() > 0)
                                            {
                                                refreshLayout.setLoadMoreEnable(true);
                                            }else {
                                                refreshLayout.setLoadMoreEnable(false);
                                            }
                                        }
                                    });
                                } else {
                                    // On a non-zero code, a non-empty description is shown and the
                                    // header is closed. Code 999999 also signs the user out and
                                    // closes this screen.
                                    String errDesc = result.optString(Global.errorDescKey);
                                    if (!errDesc.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectHomeworkActivity.this, errDesc);
                                    }
                                    refreshLayout.refreshComplete();
                                    if (errCode == 999999) {
                                        // 需要重新登录 清空本地用户数据
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                // A body that is not JSON, or lacks the code or data key, only has
                                // its stack trace printed.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Global.logException(e);
        }
    }


    /**
     * Requests page number page with the current filter and sort, and appends the results to
     * speechContents.
     */
    private void loadMoreHomework()
    {
        // Captured when the request is sent and compared when the response arrives.
        final int generation = loadGeneration;
        url = Global.componentsUrl+"lessonparts/wetalkgetSpeechContentList/"+pageSize+"/"+page+"/?access_token="+WeApplication.currentUser.getAccess_token();
        if (readPapersFilter != -1)
        {
            url += "&is_read_papers="+readPapersFilter;
        }
        url += "&time_sort="+timeSort;
        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                refreshLayout.loadMoreComplete(true);
                return;
            }
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            refreshLayout.loadMoreComplete(true);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A full reload that started after this request makes the response
                            // stale. Dropping it keeps rows for the old filter out of the new
                            // list.
                            if (generation != loadGeneration) {
                                refreshLayout.loadMoreComplete(true);
                                return;
                            }
                            handleResponse(response, id);
                        }

                        public void handleResponse(String responseString, int whichRequest) {

                            Logger.log(tag, responseString);
                            try {
                                JSONObject result = new JSONObject(responseString);
                                int errCode = result.getInt(Global.errorCodeKey);
                                if (errCode == 0) {
                                    // The counter advances after each page that is appended, for
                                    // example from 1 to 2.
                                    page++;
                                    // No clear here, so this page's items are appended after the
                                    // rows already shown.
                                    final JSONArray datas = result.getJSONArray("data");
                                    for (int i = 0; i < datas.length(); i++) {
                                        JSONObject speechContentJson = datas.getJSONObject(i);
                                        SpeechContentObject object = new SpeechContentObject(speechContentJson);
                                        speechContents.add(object);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headerAdapter.notifyDataSetChanged();
                                            refreshLayout.loadMoreComplete(true);
                                            if (datas.length() > 0)
                                            {
                                                refreshLayout.setLoadMoreEnable(true);
                                            }else {
                                                refreshLayout.setLoadMoreEnable(false);
                                            }
                                        }
                                    });
                                } else {
                                    // The footer is closed first on this path, before any toast or
                                    // sign-out.
                                    refreshLayout.loadMoreComplete(true);
                                    String errDesc = result.optString(Global.errorDescKey);
                                    if (!errDesc.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectHomeworkActivity.this, errDesc);
                                    }
                                    if (errCode == 999999) {
                                        // 需要重新登录 清空本地用户数据
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            Global.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so their callbacks do not run against a
        // finished screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
