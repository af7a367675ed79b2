/*
 * Shows a ranking list for the shown user, with a header for that user's own rank, sorted by a
 * study metric and a group scope picked in two drop-down popups. onCreate sets the default metric
 * and scope. setupViews runs once the views are bound: it configures the list and pull-to-refresh,
 * builds the request URL, picks the shown user, then calls loadRankList. loadRankList posts the
 * metric, scope and user id, and its callback fills rankAdapter.users and myRank, then updates the
 * header and ends the refresh on the UI thread. Picking a new metric or scope in a popup stores it
 * and calls loadRankList again.
 */
package com.we.wonderenglishsdk.activity.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.RankListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.views.MemberSortPopView;
import com.we.wonderenglishsdk.widgets.DivItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(resName = "wefragment_home_rank")
public class HomeRankFragment extends Fragment {

    /**
     * getClass() gives the runtime class, so for a HomeRankFragment_ instance the tag is
     * "HomeRankFragment_TAG".
     */
    protected final String logTag = getClass().getSimpleName() + "TAG";
    /**
     * Sent as sort_study_model. Values handled here are "studytime", "studyday", "studyscore" and
     * "studyToadyTime", and the value also decides which metric and unit the header shows.
     */
    private String studySortType;
    /**
     * Sent as sort_group_model. The class popup sets it, and "class", "grade" and "school" each
     * get their own label in classText.
     */
    private String groupSortType;
    /**
     * Own-rank entry from the last successful response's data.myRank. The UI-thread runnable in
     * parseResponse reads it to fill the header.
     */
    private UserObject myRank;
    @ViewById
    LinearLayout topSortView;
    @ViewById
    TextView sortText;
    @ViewById
    TextView classText;
    @ViewById
    ImageView sortArrow;
    @ViewById
    ImageView classArrow;
    @ViewById
    TextView rankText;
    @ViewById
    TextView timeText;
    @ViewById
    TextView unitText;
    @ViewById
    SimpleDraweeView rankHead;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    RankListAdapter rankAdapter;
    private PopupWindow timeSortPopup;
    private PopupWindow classSortPopup;
    private String rankUrl;
    /**
     * Its user id is read each time a request is built, so it must be set before loadRankList
     * runs.
     */
    private UserObject shownUser;

    /**
     * Y position shared by both popups. It is set whenever either popup is first built and reused
     * when a popup that already exists is shown again.
     */
    private int popupYOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSortChanged returns early on an equal type, so picking "studytime" or "class" from a
        // popup at first reloads nothing.
        studySortType = "studytime";
        groupSortType = "class";
    }

    @AfterViews
    void setupViews() {
        // Until a response arrives, the header avatar is the signed-in user's, and it is set only
        // for students with a head URL. parseResponse replaces it with myRank's avatar when that
        // has one.
        if (WeApplication.currentUser.getUser_type().equalsIgnoreCase("student") && WeApplication.currentUser.getHeadUrl() != null) {
            rankHead.setImageURI(Uri.parse(WeApplication.currentUser.getHeadUrl()));
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rankAdapter = new RankListAdapter(getActivity());
        recyclerView.setAdapter(rankAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DivItemDecoration(1, true));
        // header
        refreshLayout.setLastUpdateTimeRelateObject(getActivity().getApplicationContext());
        // Pull settings: drag resistance 1.7, a pull of 1.2 times the header height to trigger,
        // close durations of 200 ms and 1000 ms, refresh on release, and the header kept visible
        // while loading.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Starts the refresh 100 ms later. The null check covers onDestroyView in
        // HomeRankFragment_ having cleared refreshLayout in the meantime. The resulting
        // onRefreshBegin calls loadRankList, in addition to the direct call at the end of this
        // method.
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
                loadRankList();
            }
        });

        // Load-more fetches nothing: after 1000 ms it only redraws the current list and marks
        // load-more complete. Every path that ends a refresh also calls setLoadMoreEnable(false).
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rankAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(getActivity(), "load more complete");
                    }
                }, 1000);
            }
        });
        // Only the access token goes in the query string. The sort models and user id are sent as
        // POST form parameters by loadRankList.
        rankUrl = Global.componentsUrl + "groups/wetalkgetStudentRankingList/?access_token=" + WeApplication.currentUser.getAccess_token();
        // The own row is the shown user's: StudentHomeActivity_'s user, else the signed-in one.
        shownUser = getActivity().getClass() == StudentHomeActivity_.class
                ? ((StudentHomeActivity) getActivity()).getCurrentUser() : WeApplication.currentUser;
        // rankUrl and shownUser are assigned just above, and loadRankList needs both before it can
        // build a request.
        loadRankList();
    }

    /**
     * Toggles the popup for the tapped bar and keeps its arrow's selected state in step. Any other
     * id, such as cancel_btn, matches neither branch and does nothing here.
     */
    @Click(resName = {"time_view", "class_view", "cancel_btn"})
    void onSortClick(View view) {
        if (view.getId() == R.id.time_view) {
            if (timeSortPopup != null && timeSortPopup.isShowing()) {
                timeSortPopup.dismiss();
                sortArrow.setSelected(false);
            } else {
                showTimeSortPopup();
                sortArrow.setSelected(true);
            }
        } else if (view.getId() == R.id.class_view) {
            if (classSortPopup != null && classSortPopup.isShowing()) {
                classSortPopup.dismiss();
                classArrow.setSelected(false);
            } else {
                showClassSortPopup();
                classArrow.setSelected(true);
            }
        }
    }

    /**
     * The popup and its view are built once. Later calls reuse them at the stored popupYOffset, so
     * the size computed on the first build stays fixed.
     */
    private void showTimeSortPopup() {
        if (timeSortPopup != null) {
            timeSortPopup.showAtLocation(topSortView, Gravity.NO_GRAVITY, 0, popupYOffset);
        } else {
            MemberSortPopView view = new MemberSortPopView(getActivity());
            view.setPopViewListener(new MemberSortPopView.OnSortChangeListener() {
                @Override
                public void onSortChanged(String type) {
                    if (timeSortPopup != null && timeSortPopup.isShowing()) {
                        timeSortPopup.dismiss();
                        sortArrow.setSelected(false);
                    }
                    // Picking the current type (compared case-insensitively) only closes the
                    // popup: no state changes and no request is sent.
                    if (studySortType.equalsIgnoreCase(type)) {
                        return;
                    }
                    studySortType = type;
                    rankAdapter.setSortType(studySortType);
                    // Only the four known types change the label. Any other value keeps the old
                    // label but is still sent to the server.
                    if (studySortType.equalsIgnoreCase("studytime")) {
                        sortText.setText("时间排名");
                    } else if (studySortType.equalsIgnoreCase("studyday")) {
                        sortText.setText("天数排名");
                    } else if (studySortType.equalsIgnoreCase("studyscore")) {
                        sortText.setText("得分排名");
                    } else if (studySortType.equalsIgnoreCase("studyToadyTime")) {
                        sortText.setText("今日时间排名");
                    }
                    loadRankList();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeSortPopup != null && timeSortPopup.isShowing()) {
                        sortArrow.setSelected(false);
                        timeSortPopup.dismiss();
                    }
                }
            });

            // Sizes the popup to fill the space from the bar's bottom edge to the screen bottom,
            // at the bar's width. Example: a bar at y = 300 with height 100 on a 1920 px screen
            // gives top = 400, height = |1920 - 400| - 0 = 1520, and popupYOffset = 400.
            int[] xy = new int[2];
            topSortView.getLocationOnScreen(xy);
            int x = xy[0];
            int y = xy[1];
            int offsetY = topSortView.getHeight();
            int screenHeight = DensityUtils.getScreenHeight(getActivity());
            int top = offsetY + y;
            int bottom = 0;
            int height = Math.abs(screenHeight - top) - bottom;
            int width = topSortView.getWidth();

            // The last argument makes the popup focusable.
            timeSortPopup = new PopupWindow(view, width, height, true);
            timeSortPopup.setAnimationStyle(R.style.AnimationDropDownUp);
            // Overwrites the shared offset, so once the class popup is built as well, both popups
            // reopen at the latest value.
            this.popupYOffset = y + topSortView.getHeight();
            timeSortPopup.showAtLocation(topSortView, Gravity.NO_GRAVITY, 0, popupYOffset);

            // Clears the arrow however the popup is dismissed, not only through the click handlers
            // above.
            timeSortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortArrow.setSelected(false);
                }
            });
        }
    }

    private void showClassSortPopup() {
        if (classSortPopup != null) {
            classSortPopup.showAtLocation(topSortView, Gravity.NO_GRAVITY, 0, popupYOffset);
        } else {
            MemberSortPopView view = new MemberSortPopView(getActivity());
            view.setSort_type(1);
            view.setPopViewListener(new MemberSortPopView.OnSortChangeListener() {
                @Override
                public void onSortChanged(String type) {
                    if (classSortPopup != null && classSortPopup.isShowing()) {
                        classSortPopup.dismiss();
                        classArrow.setSelected(false);
                    }
                    if (groupSortType.equalsIgnoreCase(type)) {
                        return;
                    }
                    groupSortType = type;
                    // An unknown scope is still sent to the server but keeps the previous label.
                    if (groupSortType.equalsIgnoreCase("class")) {
                        classText.setText("全班");
                    } else if (groupSortType.equalsIgnoreCase("grade")) {
                        classText.setText("全年级");
                    } else if (groupSortType.equalsIgnoreCase("school")) {
                        classText.setText("全校");
                    }
                    loadRankList();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classSortPopup != null && classSortPopup.isShowing()) {
                        classArrow.setSelected(false);
                        classSortPopup.dismiss();
                    }
                }
            });

            int[] xy = new int[2];
            topSortView.getLocationOnScreen(xy);
            int x = xy[0];
            int y = xy[1];
            int offsetY = topSortView.getHeight();
            int screenHeight = DensityUtils.getScreenHeight(getActivity());
            int top = offsetY + y;
            int bottom = 0;
            int height = Math.abs(screenHeight - top) - bottom;
            int width = topSortView.getWidth();

            // Same geometry as the time popup: full height below the bar, the bar's width, origin
            // x = 0.
            classSortPopup = new PopupWindow(view, width, height, true);
            classSortPopup.setAnimationStyle(R.style.AnimationDropDownUp);
            this.popupYOffset = y + topSortView.getHeight();
            classSortPopup.showAtLocation(topSortView, Gravity.NO_GRAVITY, 0, popupYOffset);

            classSortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    classArrow.setSelected(false);
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every exit path except the outer catch ends the refresh and disables load-more.
     */
    private void loadRankList() {
        try {
            // With no network nothing is sent, and the refresh is ended on the UI thread so the
            // header closes.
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
            // studySortType, groupSortType and shownUser are read when the request is sent.
            // user_id is the shown user's id turned into a string.
            OkHttpUtils.post().url(rankUrl).tag(this)
                    .addParams("sort_study_model", studySortType)
                    .addParams("sort_group_model", groupSortType)
                    .addParams("user_id", shownUser.getUser_id() + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            if (refreshLayout != null) {
                                refreshLayout.refreshComplete();
                                refreshLayout.setLoadMoreEnable(false);
                            }
                        }

                        // Any JSON error, including a missing key, is caught at the end, printed,
                        // and ends the refresh.
                        public void parseResponse(String response, int id) {
                            Logger.d(logTag, response);
                            try {
                                final JSONObject myObject = new JSONObject(response);
                                int errorCode = myObject.getInt(Global.errorCodeKey);
                                if (errorCode == 0) {
                                    JSONObject data = myObject.getJSONObject("data");
                                    // myRank
                                    JSONObject myRankJson = data.getJSONObject("myRank");
                                    // myRank is replaced before the list is cleared. If data or
                                    // myRank is missing, the exception comes before the clear and
                                    // the previous rows stay. A missing ranks array leaves the
                                    // list empty.
                                    myRank = new UserObject(myRankJson);
                                    // rankList
                                    rankAdapter.users.clear();
                                    JSONArray list = data.getJSONArray("ranks");
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject json = list.getJSONObject(i);
                                        UserObject user = new UserObject(json);
                                        rankAdapter.users.add(user);
                                    }
                                    // update all list
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 最上面的排行显示
                                            if (myRank != null) {
                                                if (myRank.getHeadUrl() != null) {
                                                    rankHead.setImageURI(Uri.parse(myRank.getHeadUrl()));
                                                }
                                                rankText.setText(myRank.rank + "");
                                                if (studySortType.equalsIgnoreCase("studytime")) {
                                                    timeText.setText(myRank.studyTime + "");
                                                    unitText.setText("H");
                                                } else if (studySortType.equalsIgnoreCase("studyday")) {
                                                    timeText.setText(myRank.totalDay + "");
                                                    unitText.setText("天");
                                                } else if (studySortType.equalsIgnoreCase("studyscore")) {
                                                    timeText.setText(myRank.totalScore + "");
                                                    unitText.setText("分");
                                                } else if (studySortType.equalsIgnoreCase("studyToadyTime")) {
                                                    timeText.setText(myRank.totalTodyTime + "");
                                                    unitText.setText("H");
                                                }
                                            }
                                            
                                            rankAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    // optString gives "" when the key is absent. An empty
                                    // description shows no toast.
                                    String desc = myObject.optString(Global.errorDescKey);
                                    if (!desc.isEmpty()) {
                                        ToastUtil.showLong(getActivity(), desc);
                                    }
                                    // The refresh ends before the 999999 check, so the header
                                    // closes even when the activity is then finished.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                    // Error code 999999 signs the user out and finishes the host
                                    // activity, after the toast and the refresh end.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        getActivity().finish();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // refreshLayout is null after onDestroyView, and in that case
                                // nothing is touched. Otherwise any rows added before a failing
                                // entry stay and are redrawn.
                                if (refreshLayout != null) {
                                    rankAdapter.notifyDataSetChanged();
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request. It only logs them,
            // so the refresh header is not ended here.
            Global.logException(e);
        }
    }

}
