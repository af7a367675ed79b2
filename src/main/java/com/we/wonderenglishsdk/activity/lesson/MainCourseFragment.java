/*
 * Fragment that shows the user's courses in a RecyclerView inside a pull-to-refresh frame, and
 * opens a unit list screen when a course is tapped. Once the views are bound, initViews builds the
 * adapter, configures the frame, schedules an automatic refresh and computes courseUrl. Each
 * refresh calls loadCourses. When the network is up it fetches the list over HTTP; otherwise it
 * falls back to the saved copy. Both paths replace adapter.courses in place, then notify the
 * adapter and end the refresh on the UI thread.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.MainCourseListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseFragment2;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.widgets.DivItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;


import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(resName = "wefragment_main_course")
public class MainCourseFragment extends BaseFragment2 {
    /**
     * Assigned when the view tree is bound and reset to null in onDestroyView, so it is only
     * usable between those two points.
     */
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;

    /**
     * Holds the course list shared by the click handler, the network load and the offline
     * fallback. It is created in initViews, so no load may run before that.
     */
    private MainCourseListAdapter adapter;
    private String courseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        adapter = new MainCourseListAdapter(getActivity());
        adapter.setListener(new MainCourseListAdapter.OnCourseItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes adapter.courses directly. The type chooses the screen:
                // primary_school opens WeGoNewUnitListActivity_, middle_school opens
                // WeMSUnitListActivity_, and any other type opens UnitListActivity_. Each screen
                // receives course_id.
                CourseObject course = adapter.courses.get(pos);
                if(course.getType().equalsIgnoreCase("primary_school")){
                    Intent intent = new Intent(getActivity(), WeGoNewUnitListActivity_.class);
                    intent.putExtra("course_id", course.getCourseId());
                    startActivity(intent);
                }
                else if(course.getType().equalsIgnoreCase("middle_school")){
                    Intent intent = new Intent(getActivity(), WeMSUnitListActivity_.class);
                    intent.putExtra("course_id", course.getCourseId());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getActivity(), UnitListActivity_.class);
                    intent.putExtra("course_id", course.getCourseId());
                    startActivity(intent);
                }

                // Applies the slide animation after whichever screen was started.
                getActivity().overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DivItemDecoration(1, true));

        refreshLayout.setLastUpdateTimeRelateObject(getActivity().getApplicationContext());
        // Pull tuning: resistance 1.7 makes the pull heavier, a refresh triggers at 1.2 times the
        // header height, and the header stays visible while refreshing. With pull-to-refresh off,
        // the refresh starts on release.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        //下拉刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the view being destroyed during the 100 ms delay, since
                // onDestroyView nulls refreshLayout.
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, including the automatic first one, reloads the whole course list.
                loadCourses();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load more requests nothing. After one second it re-notifies the adapter and
                // reports loading complete; both load paths turn load more off afterwards.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showShort(getActivity(), "load more complete");
                    }
                }, 1000);
            }
        });

        // Set after autoRefresh is posted, but both run on the main thread, so the delayed refresh
        // cannot start before this assignment.
        courseUrl = Global.componentsUrl+"courses/wetalkgetCourseInfoList/?access_token="+WeApplication.currentUser.getAccess_token();
    }

    private void loadCourses() {
        try {
            // Offline, the HTTP request is skipped and the saved copy is shown instead.
            if(!Global.checkNetwork(getActivity())){
                ToastUtil.showShort(getActivity(), "网络未连接");
                loadCoursesFromDb();
                return;
            }

            // The query adds app version, platform and device UUID to courseUrl. The request is
            // tagged with this fragment so it can be identified by tag.
            OkHttpUtils.get()
                    .url(courseUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Logger.debug(tag, response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                int errorCode = obj.getInt(Global.errorCodeKey);
                                // Error code 0 is success. The list is cleared and rebuilt from
                                // the data array, with each course given the unit and lesson row
                                // layouts. It is saved before the UI update.
                                if (errorCode == 0) {
                                    adapter.courses.clear();
                                    JSONArray array = obj.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        CourseObject course = new CourseObject(o, R.layout.item_unlock_unit_list, R.layout.item_unlock_lesson_list);
                                        adapter.courses.add(course);
                                    }

                                    //保存数据
                                    CourseObject.saveCourseObjectList(adapter.courses);

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    // Any other code shows a non-empty description as a toast and
                                    // stops the refresh indicator. Code 999999 also signs the user
                                    // out and closes the activity.
                                    String errorDesc = obj.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty()) {
                                        ToastUtil.showShort(getActivity(), errorDesc);
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                // Malformed JSON or a missing field lands here and ends the
                                // refresh with a failure toast.
                                e.printStackTrace();
                                refreshLayout.refreshComplete();
                                ToastUtil.showShort(getActivity(), "加载失败");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network or HTTP failure stops the refresh indicator so the header
                            // does not stay open.
                            Global.logException(e);
                            refreshLayout.refreshComplete();
                            ToastUtil.showShort(getActivity(), "加载失败");
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged here.
            Global.logException(e);
        }
    }

    /**
     * Replaces the list with the saved courses and ends the refresh the same way a successful
     * network load does. An empty store leaves an empty list.
     */
    private void loadCoursesFromDb() {
        Logger.debug(tag, "getDataFromDB");

        adapter.courses.clear();
        adapter.courses.addAll(CourseObject.getCourseObjects());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                refreshLayout.setLoadMoreEnable(false);
            }
        });
    }


}
