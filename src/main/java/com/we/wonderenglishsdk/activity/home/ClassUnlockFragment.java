/*
 * Lists a class's courses as a tree of courses, units and lessons fetched from the server, and
 * unlocks the lessons the user ticks for members chosen in a picker screen. Once the views are
 * bound, initViews wires a pull-to-refresh frame whose refresh calls loadCourses, which refills
 * both adapter lists from the JSON reply. The member button starts the picker for a result;
 * onActivityResult stores the returned user ids and runs unlockSelected, which groups ticked
 * lessons per course and sends one POST per course. Every unlock request's end, success or
 * failure, passes through onLessonUnlocked, which counts down pendingUnlocks and shows one toast
 * for the whole batch.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

//固定对应布局文件, 命名ClassName_
@EFragment(resName = "wefragment_class_unlock")
public class ClassUnlockFragment extends Fragment {

    /**
     * Built from the runtime class, so when the binding subclass is the instance the tag carries
     * that subclass's simple name.
     */
    protected final String logTag = this.getClass().getSimpleName() + "TAG";

    /**
     * Request code for the member picker; onActivityResult acts only on a result carrying this
     * code together with RESULT_OK.
     */
    public static int unlockRequestCode = 201;

    /**
     * Holds the course tree in treeItems and the shown rows in visibleItems; a successful load
     * clears and refills both together.
     */
    private ClassUnlockListAdapter adapter;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    PtrClassicFrameLayout refreshLayout;

    @ViewById
    AVLoadingIndicatorView loadingIndicator;

    @ViewById
    RelativeLayout loadingLayout;


    /**
     * Course list endpoint with the current user's access token appended; set in initViews just
     * before the first load, and loadCourses needs it set.
     */
    private String courseListUrl;
    /**
     * User ids string returned by the picker and posted as user_ids with every request of a batch;
     * stays null until a picker result arrives.
     */
    private String userIds;
    /**
     * Per-course entries of the current batch, each holding only a course id and its joined lesson
     * ids; cleared and rebuilt by unlockSelected.
     */
    private List<CourseObject> selectedCourses;

    /**
     * Requests of the current batch still unfinished; set to the batch size before any request is
     * sent and decremented by onLessonUnlocked.
     */
    private int pendingUnlocks = 0;

    /**
     * Set when any unlock request of the current batch fails or is rejected by the server.
     */
    private boolean unlockFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the views are bound. The delayed autoRefresh goes through the PtrHandler set
     * below, which is registered before the 100 ms delay runs out, and loadCourses is also called
     * directly at the end.
     */
    @AfterViews
    void initViews() {

        // An empty click listener makes the loading overlay consume taps, so the list underneath
        // can't be touched while a batch is running.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ClassUnlockListAdapter(getActivity());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DivItemDecoration(1, true));

        refreshLayout.setLastUpdateTimeRelateObject(getActivity().getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        // Each refresh, whether pulled by hand or started by autoRefresh, reloads the whole course
        // list.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCourses();
            }
        });
        // Load-more fetches nothing: after one second it only redraws the list and marks load-more
        // complete; every load attempt also switches load-more off.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(getActivity(), "load more complete");
                    }
                }, 1000);
            }
        });

        //init
        courseListUrl = Global.componentsUrl + "courses/wetalkgetCourseList/?access_token=" + WeApplication.currentUser.getAccess_token();
        // Starts the first load at once, without waiting for the delayed refresh.
        loadCourses();
    }


    /**
     * Bound to member_btn. Passes the class id from the host, which must be a ClassActivity or the
     * cast throws; the picker's answer returns through onActivityResult under unlockRequestCode.
     */
    @Click(resName="member_btn")
    void onMemberClick(View v) {

        if (v.getId() == R.id.member_btn) {

            Intent intentUnlock = new Intent(getActivity(), UnlockMembersActivity_.class);
            intentUnlock.putExtra("class_id", ((ClassActivity) getActivity()).getClassObject().getId());
            startActivityForResult(intentUnlock, unlockRequestCode);
            // Sets the enter and exit animations for the picker screen just started.
            getActivity().overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker starts a batch; a cancelled picker leaves
        // userIds unchanged.
        if (requestCode == unlockRequestCode && resultCode == Activity.RESULT_OK) {

            // Relies on the picker returning an Intent whenever it reports RESULT_OK, since data
            // is used without a check.
            userIds = data.getStringExtra("user_ids");
            unlockSelected();
        }

    }

    /**
     * Posts to the UI thread so network callbacks can call it; getActivity must be non-null at
     * that moment.
     */
    void showLoading() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingLayout.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
            }
        });

    }

    /**
     * Mirror of showLoading, also posted to the UI thread.
     */
    void hideLoading() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Fetches the course list and, when the error code is 0, rebuilds both adapter lists with one
     * CourseObject per array entry, built with the unit and lesson row layouts. A network error, a
     * successful reply, a server error code and a parse failure each end the refresh and turn
     * load-more off, so the header closes. Offline, it shows a toast and ends the refresh without
     * sending a request.
     */
    private void loadCourses() {

        try {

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

            // Tagged with this fragment instance so requests can be looked up or cancelled by that
            // tag.
            OkHttpUtils.get()
                    .url(courseListUrl)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            // refreshLayout is nulled when the view is destroyed, so a reply
                            // arriving after that skips the UI updates.
                            if (refreshLayout != null) {
                                refreshLayout.refreshComplete();
                                refreshLayout.setLoadMoreEnable(false);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            Logger.log(logTag, response);

                            try {

                                JSONObject jsonResponse = new JSONObject(response);

                                // getInt throws if the code key is missing, which falls into the
                                // catch below and just ends the refresh.
                                int errorCode = jsonResponse.getInt(Global.errorCodeKey);

                                if (errorCode == 0) {

                                    // Clearing before refilling makes a reload replace the list
                                    // rather than append; if parsing fails midway, the catch below
                                    // redraws whatever was already added.
                                    adapter.visibleItems.clear();
                                    adapter.treeItems.clear();

                                    JSONArray items = jsonResponse.getJSONArray("data");

                                    for (int idx = 0; idx < items.length(); idx ++) {

                                        JSONObject item = items.getJSONObject(idx);

                                        CourseObject course = new CourseObject(item, R.layout.item_unlock_unit_list, R.layout.item_unlock_lesson_list);

                                        adapter.visibleItems.add(course);
                                        adapter.treeItems.add(course);
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {

                                    // optString gives "" if the key is absent, so no toast shows
                                    // and the sign-out below still runs.
                                    String message = jsonResponse.optString(Global.errorDescKey);
                                    if (!message.isEmpty()) {

                                        ToastUtil.showLong(getActivity(), message);
                                    }

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                    // session expired: sign out and close
                                    if (errorCode == 999999) {

                                        WeApplication.signOut();
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                if (refreshLayout != null) {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            }
                        }
                    });
        } catch (Exception e) {

            // Only errors thrown while building or sending the request arrive here; they are
            // logged without ending the refresh.
            Global.logException(e);
        }
    }

    /**
     * For each course in the tree, joins the ids of selected lessons across all its units with
     * commas and queues one unlock request per course that has any. Example: lessons 12 and 15
     * ticked in one course and none in another gives one entry "12,15" and pendingUnlocks 1.
     * Without a network, a picker result or any ticked lesson it shows a toast and returns.
     */
    private void unlockSelected() {

        if (!Global.checkNetwork(getActivity())) {

            ToastUtil.showLong(getActivity(), "网络未连接");
            return;
        }

        if (userIds == null) {

            ToastUtil.showLong(getActivity(), "请选择成员");
            return;
        }

        if (selectedCourses == null) {

            selectedCourses = new ArrayList<>();
        }

        selectedCourses.clear();
        // Counter and failure flag are reset so the previous batch's outcome doesn't carry over.
        pendingUnlocks = 0;
        unlockFailed = false;

        String lessonIds = "";

        for (int i = 0; i < adapter.treeItems.size(); i ++) {

            // The casts require every child of a course to be a CourseUnitObject and every child
            // of a unit an UnlockLessonObject; anything else throws ClassCastException.
            CourseObject course = (CourseObject)adapter.treeItems.get(i);

            lessonIds = "";

            for (int j = 0; j < course.childs.size(); j ++) {

                CourseUnitObject unit = (CourseUnitObject)course.childs.get(j);

                for (int l = 0; l < unit.childs.size(); l++) {

                    UnlockLessonObject lesson = (UnlockLessonObject)unit.childs.get(l);

                    if (lesson.isSelected()) {

                        lessonIds += lesson.getLessonId() + ",";
                    }
                }
            }

            if (!lessonIds.equalsIgnoreCase("")) {

                // Drops the trailing comma left by the loop, so "12,15," becomes "12,15".
                lessonIds = lessonIds.substring(0, lessonIds.length() - 1);

                // A fresh CourseObject carries just the id and lesson list, leaving the adapter's
                // objects untouched.
                CourseObject c = new CourseObject();
                c.setCourseId(course.getCourseId());
                c.unlockLessonids = lessonIds;
                selectedCourses.add(c);
            }
        }

        // Set to the full batch size before any request starts, so a request that fails at once
        // can't bring the count to zero while the rest are still unsent.
        pendingUnlocks = selectedCourses.size();

        if (pendingUnlocks == 0) {

            ToastUtil.showLong(getActivity(), "请选择课程");
            return;
        }

        showLoading();

        for (int i = 0; i < selectedCourses.size(); i ++) {

            CourseObject course = selectedCourses.get(i);

            unlockLessons(course.getCourseId(), course.unlockLessonids);
        }
    }

    /**
     * Posts one course's lesson ids with the chosen user ids to the unlock endpoint. A zero course
     * id or empty lesson ids skips the request but still counts as done without marking failure. A
     * network error, any reply, or an exception while building the request also ends in a call to
     * onLessonUnlocked, which keeps the batch counter in step.
     */
    private void unlockLessons(int courseId, String lessonIds) {

        if (courseId == 0 || lessonIds == null || lessonIds.equalsIgnoreCase("")) {

            onLessonUnlocked();
            return;
        }

        String unlockUrl = Global.componentsUrl + "groups/wetalkunChainUserLesson/" + courseId + "/?access_token=" + WeApplication.currentUser.getAccess_token();

        try {

            OkHttpUtils.post()
                    .url(unlockUrl)
                    .addParams("lesson_ids", lessonIds)
                    .addParams("user_ids", userIds)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {

                            unlockFailed = true;
                            onLessonUnlocked();
                            Global.logException(e);
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            Logger.log(logTag, response);

                            try {
                                // A reply that can't be parsed is only logged and does not set
                                // unlockFailed.
                                if (new JSONObject(response).getInt(Global.errorCodeKey) != 0) {
                                    unlockFailed = true;
                                }
                            } catch (Exception e) {
                                Global.logException(e);
                            }

                            // Counted as done; a reply with a nonzero code fails the batch.
                            onLessonUnlocked();

                        }
                    });

        } catch (Exception e) {

            unlockFailed = true;
            onLessonUnlocked();
            Global.logException(e);
        }


    }

    // counts down finished unlock requests; hides the loader when all are done
    private void onLessonUnlocked() {

        // With a batch of 2, the second finished request takes the count from 1 to 0 and shows the
        // batch's single toast; only exactly zero triggers it.
        pendingUnlocks --;

        if (pendingUnlocks == 0) {

            // Once the fragment is detached getActivity is null, and both hideLoading and the
            // toast need it, so the overlay and toast are skipped.
            if (getActivity() == null) {
                return;
            }
            hideLoading();
            // One failed request is enough to report failure for the whole batch.
            ToastUtil.showLong(getActivity(), unlockFailed ? "解锁失败" : "解锁成功");
        }
    }


}
