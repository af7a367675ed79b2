/*
 * Shows a student's courses as a pull-to-refresh list of courses, units and lessons, and sends
 * unlock requests for the lessons checked in it. onCreate reads the student id and name from the
 * intent. setupViews builds the list and the refresh header, then starts loadCourseList, which
 * fills the adapter's visibleItems and treeItems from the server. The confirm button runs
 * unlockSelectedLessons, which groups checked lessons by course and sends one POST per course
 * through unlockLessons. Those requests share pendingUnlockCount and unlockFailed with
 * onUnlockRequestDone, so the overlay closes and a single result toast appears when the last
 * request ends.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.ClassUnlockListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.model.CourseUnitObject;
import com.we.wonderenglishsdk.model.UnlockLessonObject;
import com.we.wonderenglishsdk.widgets.DivItemDecoration;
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

@EActivity(resName = "weactivity_student_unlock")
public class StudentUnlockActivity extends BaseActivity {

    /**
     * StudentUnlockActivity_.onViewChanged assigns these fields by explicit ids (nav_tv,
     * recyler_view, recyler_view_frame, avi_loading, loading_layout), not by field name.
     */
    @ViewById TextView titleView;
    @ViewById RecyclerView lessonRecyclerView;
    @ViewById PtrClassicFrameLayout refreshLayout;
    @ViewById AVLoadingIndicatorView loadingIndicator;
    @ViewById RelativeLayout loadingLayout;

    /**
     * The adapter holds visibleItems and treeItems. loadCourseList puts each CourseObject into
     * both, and unlockSelectedLessons walks treeItems to find checked lessons.
     */
    private ClassUnlockListAdapter courseAdapter;

    /**
     * Shown as the title and replaced in onCreate by the "username" extra.
     */
    private String username = "";
    /**
     * Taken from the "user_id" extra, or 0 when it is absent. It is sent as user_ids on every
     * unlock POST.
     */
    private int userId;
    /**
     * Assigned in setupViews before the first load. It carries the current user's access token in
     * its query string.
     */
    private String courseListUrl;
    /**
     * Created on first use and rebuilt on each confirm. It holds one entry per course that has at
     * least one checked lesson, and each entry carries only the course id and the comma-joined
     * lesson ids.
     */
    private List<CourseObject> selectedCourses;
    /**
     * The number of unlock requests not yet finished. It is set to the full batch size before any
     * request starts, and onUnlockRequestDone decrements it once per request.
     */
    private int pendingUnlockCount = 0;
    /**
     * Set when any unlock request of the current confirm fails or is rejected by the server.
     */
    private boolean unlockFailed = false;

    /**
     * The extras read here are available in setupViews, because StudentUnlockActivity_ calls
     * setContentView, which triggers view binding and setupViews, only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra("user_id", 0);
        username = getIntent().getStringExtra("username");
    }

    /**
     * StudentUnlockActivity_.onViewChanged runs this after each setContentView, once all view
     * fields are bound. A second run builds a new adapter and loads again.
     */
    @AfterViews
    void setupViews() {
        titleView.setText(username);

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so the views below stay untouchable while loading
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(StudentUnlockActivity.this);
        courseAdapter = new ClassUnlockListAdapter(this);

        lessonRecyclerView.setAdapter(courseAdapter);
        lessonRecyclerView.setLayoutManager(layoutManager);

        DivItemDecoration divItemDecoration = new DivItemDecoration(1, true);
        lessonRecyclerView.addItemDecoration(divItemDecoration);

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);

        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // The 100 ms delay lets the handler below and courseListUrl be set first. The header then
        // opens and onRefreshBegin calls loadCourseList with a URL that is ready.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCourseList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        courseAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(StudentUnlockActivity.this, "load more complete");
                    }
                }, 1000);
            }
        });

        // This must be assigned before loadCourseList runs, both for the direct call below and for
        // the delayed autoRefresh.
        courseListUrl = Global.componentsUrl + "courses/wetalkgetCourseList/?access_token=" + WeApplication.currentUser.getAccess_token();
        loadCourseList();

    }

    /**
     * StudentUnlockActivity_ attaches this one handler to both nav_back and confirm_btn, and the
     * id decides the action.
     */
    @Click(resName = {"nav_back", "confirm_btn"})
    void onNavOrConfirmClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.confirm_btn) {
            confirmUnlock();
        }
    }

    private void confirmUnlock() {
        unlockSelectedLessons();
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread. While the overlay is
     * visible, the no-op click listener on loadingLayout swallows taps.
     */
    void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
            }
        });
    }

    /**
     * onUnlockRequestDone calls this from network callbacks, so the view changes are posted to the
     * UI thread.
     */
    void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the course rows on success. On every outcome, the refresh header is closed and load
     * more is turned off.
     */
    private void loadCourseList(){
        try {
            // Without a network, the header is closed at once. Otherwise the header opened by
            // autoRefresh would stay open, since no request is made.
            if (!Global.checkNetwork(StudentUnlockActivity.this)){
                ToastUtil.showLong(StudentUnlockActivity.this, "网络未连接");

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        refreshLayout.refreshComplete();
                        refreshLayout.setLoadMoreEnable(false);
                    }
                });

                return;
            }

            OkHttpUtils.get()
                    .url(courseListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The adapter is left alone here, so the rows from the previous load
                            // stay on screen.
                            Global.logException(e);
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

                                // getInt throws if the key is absent. The catch below then
                                // closes the header.
                                int code = jsonObject.getInt(Global.errorCodeKey);

                                if (code == 0) { // success
                                    // Both lists are cleared before parsing, so a successful load
                                    // replaces the old rows instead of appending to them.
                                    courseAdapter.visibleItems.clear();
                                    courseAdapter.treeItems.clear();

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject courseJsonObject = jsonArray.getJSONObject(i);
                                        CourseObject course = new CourseObject(courseJsonObject, R.layout.item_unlock_unit_list, R.layout.item_unlock_lesson_list);
                                        // The same CourseObject instance goes into both adapter
                                        // lists.
                                        courseAdapter.visibleItems.add(course);
                                        courseAdapter.treeItems.add(course);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            courseAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                } else {
                                    // optString gives "" when the description key is missing. An
                                    // empty message shows no toast.
                                    String msg = jsonObject.optString(Global.errorDescKey);
                                    if (!msg.isEmpty()){
                                        ToastUtil.showLong(StudentUnlockActivity.this, msg);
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
                                // A throw can happen partway through the loop after both lists
                                // were cleared. notifyDataSetChanged makes the rows match what was
                                // parsed: if entry 2 of 5 throws, entries 0 and 1 are shown.
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        courseAdapter.notifyDataSetChanged();
                                        refreshLayout.refreshComplete();
                                        refreshLayout.setLoadMoreEnable(false);
                                    }
                                });
                            }
                        }
                    });

        } catch (Exception ex) {
            // Covers errors raised while building or starting the request. Errors inside the
            // callbacks are handled there.
            Global.logException(ex);
        }
    }

    /**
     * Walks every course, unit and lesson in treeItems and collects the checked lesson ids per
     * course. It then starts one unlock request per course that has any, after resetting the
     * counter and failure flag so each confirm reports on its own batch.
     */
    private void unlockSelectedLessons(){

        // Returns before the counters are reset and before the overlay is shown.
        if (!Global.checkNetwork(StudentUnlockActivity.this)) {
            ToastUtil.showLong(StudentUnlockActivity.this, "网络未连接");
            return;
        }

        if (selectedCourses == null){
            selectedCourses = new ArrayList<>();
        }

        selectedCourses.clear();
        pendingUnlockCount = 0;
        unlockFailed = false;

        for (int c=0; c<courseAdapter.treeItems.size(); c++){
            CourseObject course = (CourseObject) courseAdapter.treeItems.get(c);
            String lessonids = "";

            for (int u=0; u<course.childs.size(); u++){
                CourseUnitObject unit = (CourseUnitObject) course.childs.get(u);

                for (int l=0; l<unit.childs.size(); l++){
                    UnlockLessonObject lesson = (UnlockLessonObject) unit.childs.get(l);

                    if (lesson.isSelected()){
                        lessonids += lesson.getLessonId() + ",";
                    }
                }
            }

            // A course with nothing checked adds no entry and therefore sends no request.
            if (!lessonids.equalsIgnoreCase("")){
                lessonids = lessonids.substring(0, lessonids.length()-1);
                // A fresh object carries only the course id and lesson ids, so the adapter's
                // CourseObject is not modified.
                CourseObject courseObject = new CourseObject();
                courseObject.setCourseId(course.getCourseId());
                courseObject.unlockLessonids = lessonids;
                selectedCourses.add(courseObject);
            }
        }

        // The count is set to the full total before any request is sent. A request that finishes
        // early then decrements from the total and cannot reach zero while others are still
        // unsent.
        pendingUnlockCount = selectedCourses.size();

        // With nothing checked, a toast asks for a selection and no overlay or request follows.
        if (pendingUnlockCount == 0){
            ToastUtil.showLong(StudentUnlockActivity.this, "请选择课程");
            return;
        }

        // The overlay is shown once for the whole batch, and onUnlockRequestDone hides it when the
        // count reaches zero.
        showLoading();

        for (int i=0; i<selectedCourses.size(); i++){
            CourseObject courseObject = selectedCourses.get(i);
            unlockLessons(courseObject.getCourseId(), courseObject.unlockLessonids);
        }

    }

    /**
     * POSTs lesson_ids and user_ids for one course, with the course id in the URL path. Every exit
     * calls onUnlockRequestDone, so the pending count still drops when a course is skipped or its
     * request cannot start.
     */
    private void unlockLessons(int courseId, String lessonIds) {

        // A missing id or an empty id list is skipped but still counted as done. Otherwise the
        // count would never reach zero and the overlay would stay up.
        if (courseId == 0 || lessonIds == null || lessonIds.equalsIgnoreCase("")){
            onUnlockRequestDone();
            return;
        }

        String unlockUrl = Global.componentsUrl + "groups/wetalkunChainUserLesson/"+ courseId +"/?access_token=" + WeApplication.currentUser.getAccess_token();

        try {
            OkHttpUtils.post()
                    .url(unlockUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .addParams("lesson_ids", lessonIds)
                    .addParams("user_ids", userId+"")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            unlockFailed = true;
                            onUnlockRequestDone();
                            Global.logException(e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.log(tag, response);

                            try {
                                if (new JSONObject(response).getInt(Global.errorCodeKey) != 0) {
                                    unlockFailed = true;
                                }
                            } catch (Exception e) {
                                Global.logException(e);
                            }

                            onUnlockRequestDone();
                        }

                    });
        } catch (Exception ex) {
            onUnlockRequestDone();
            Global.logException(ex);
        }
    }

    /**
     * A request counts as done whether it failed or succeeded. When the last one finishes, a success
     * toast appears, or a failure toast if any request failed or was rejected.
     */
    private void onUnlockRequestDone(){
        // For example, with three courses the count goes 3, 2, 1, 0. Only the request that brings
        // it to 0 hides the overlay and shows the single result toast.
        pendingUnlockCount--;

        if (pendingUnlockCount == 0){
            hideLoading();
            ToastUtil.showLong(StudentUnlockActivity.this, unlockFailed ? "解锁失败" : "解锁成功");
        }

    }

}
