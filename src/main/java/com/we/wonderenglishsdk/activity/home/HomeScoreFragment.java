/*
 * Lists score units for the shown user and, when the signed-in user is a teacher, offers an unlock
 * action. setupViews picks the shown user (the StudentHomeActivity_ host's user, otherwise the
 * signed-in one), builds the adapter and pull-to-refresh, and sets up a GET URL carrying the token
 * and user id. It then shows teacherPanel only for teachers and calls loadScoreList. The
 * response's data array fills scoreAdapter.items as CourseObject rows, then the list redraws and
 * the refresh ends on the UI thread. Tapping unlock_view opens StudentUnlockActivity_ for the same
 * shown user.
 */
package com.we.wonderenglishsdk.activity.home;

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
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.HomeScoreListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.model.UserObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Annotation-processed fragment that lists score units from a GET request naming the shown user.
 * Its pull-to-refresh setup matches the rank fragment.
 */
@EFragment(resName = "wefragment_home_score")
public class HomeScoreFragment extends Fragment {

    protected final String logTag = getClass().getSimpleName() + "TAG";
    @ViewById
    RecyclerView scoreRecyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    @ViewById
    RelativeLayout teacherPanel;
    private HomeScoreListAdapter scoreAdapter;
    private String scoreUrl;
    /**
     * The shown user: its id goes into scoreUrl and the unlock intent, while the token and the
     * teacher check use WeApplication.currentUser.
     */
    private UserObject currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        currentUser = WeApplication.currentUser;
        // Only a host of exactly StudentHomeActivity_ supplies its own user. Any other host,
        // including a subclass, keeps the signed-in user.
        if (getActivity().getClass() == StudentHomeActivity_.class) {
            currentUser = ((StudentHomeActivity) getActivity()).getCurrentUser();
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the shown user at construction, so currentUser must be chosen
        // first.
        scoreAdapter = new HomeScoreListAdapter(getActivity(), currentUser);
        scoreRecyclerView.setAdapter(scoreAdapter);
        scoreRecyclerView.setLayoutManager(mLayoutManager);
        // header
        refreshLayout.setLastUpdateTimeRelateObject(getActivity().getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The null check covers the view being destroyed within the 100 ms. The auto refresh's
        // onRefreshBegin loads again, besides the direct call at the end of setupViews.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadScoreList();
            }
        });

        // Fetches nothing: it redraws the existing items after 1000 ms. Load-more is disabled on
        // the success, error-code and no-network paths.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scoreAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(getActivity(), "load more complete");
                    }
                }, 1000);
            }
        });

        // The token comes from the signed-in user; user_id names the user whose scores are shown.
        scoreUrl = Global.componentsUrl + "courses/wetalkgetStudentMtList/?access_token=" + WeApplication.currentUser.getAccess_token()
                + "&user_id=" + currentUser.getUser_id();
        // Visibility follows the signed-in user's type, not the shown user's.
        if (WeApplication.currentUser.getUser_type().equalsIgnoreCase("teacher")) {
            teacherPanel.setVisibility(View.VISIBLE);
        } else {
            teacherPanel.setVisibility(View.GONE);
        }

        loadScoreList();
    }

    @Click(resName = "unlock_view")
    void onUnlockClick(View view) {
        if (view.getId() == R.id.unlock_view) {
            Intent intent = new Intent(getActivity(), StudentUnlockActivity_.class);
            // The intent carries the shown user's id and name as "user_id" and "username".
            intent.putExtra("user_id", currentUser.getUser_id());
            intent.putExtra("username", currentUser.getName());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadScoreList() {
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
            // Unlike the rank list, this is a GET with every parameter already in scoreUrl.
            OkHttpUtils.get().url(scoreUrl).tag(this).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    parseResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // An HTTP error shows a toast and ends the refresh, but leaves load-more in
                    // whatever state it was.
                    Global.logException(e);
                    ToastUtil.showLong(getActivity(), "加载失败");
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                }

                public void parseResponse(String response, int id) {
                    Logger.d(logTag, response);
                    try {
                        JSONObject myObject = new JSONObject(response);
                        int errorCode = myObject.getInt(Global.errorCodeKey);
                        if (errorCode == 0) {
                            // score list
                            scoreAdapter.items.clear();
                            JSONArray data = myObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject courseJson = data.getJSONObject(i);
                                // Each entry becomes a CourseObject bound to the
                                // item_score_unit_list row layout.
                                CourseObject course = new CourseObject(courseJson, R.layout.item_score_unit_list, 0);
                                scoreAdapter.items.add(course);
                            }
                            // update all list
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scoreAdapter.notifyDataSetChanged();
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });

                        } else {
                            // A missing key gives "". An empty description shows no
                            // toast.
                            String desc = myObject.optString(Global.errorDescKey);
                            if (!desc.isEmpty()) {
                                ToastUtil.showLong(getActivity(), desc);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });
                            // Error code 999999 signs the user out and finishes the host, after
                            // the refresh has been ended.
                            if (errorCode == 999999) {
                                WeApplication.signOut();
                                getActivity().finish();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Entries parsed before a failure stay and are redrawn. Load-more is not
                        // disabled on this path.
                        if (refreshLayout != null) {
                            scoreAdapter.notifyDataSetChanged();
                            refreshLayout.refreshComplete();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only logs, so the refresh header is not ended here.
            Global.logException(e);
        }
    }

}
