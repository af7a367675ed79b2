/*
 * Lists the members of the host activity's class in a pull-to-refresh RecyclerView and lets the
 * user re-sort and search them. initViews sets up the list, the refresh header and the search box,
 * builds membersUrl from the class id and the current user's access token, then loads. Each later
 * change (a pull to refresh, a new pick in the drop-down sort popup, a submitted search) updates
 * sortType or searchKeyword and calls loadMembers. loadMembers POSTs both values, refills
 * adapter.members and closes the refresh header. The view fields are filled by the subclass before
 * initViews runs.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.ClassMemberListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.common.util.KeyboardUtils;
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

@EFragment(resName = "wefragment_class_member")
public class ClassMemberFragment extends Fragment {
    protected final String logTag = getClass().getSimpleName() + "TAG";
    /**
     * Host activity, cast in onAttach, so attaching to any other activity type throws
     * ClassCastException; it is the context for the layout manager and adapter.
     */
    private ClassActivity_ activity;

    @ViewById(resName = "top_view")
    RelativeLayout topView;

    @ViewById(resName = "sort_tv")
    TextView sortTv;

    @ViewById(resName = "arrow_iv")
    ImageView arrowIv;

    @ViewById(resName = "search_view")
    RelativeLayout searchView;

    @ViewById(resName = "back_view")
    View backView;

    @ViewById(resName = "search_edit")
    EditText searchEdit;

    @ViewById(resName = "recyler_view")
    RecyclerView recyclerView;

    @ViewById(resName = "recyler_view_frame")
    PtrClassicFrameLayout refreshLayout;

    /**
     * Holds the member list: loadMembers clears and refills adapter.members and then asks the
     * adapter to redraw.
     */
    private ClassMemberListAdapter adapter;

    /**
     * Sent as the "sort" parameter; set to "studytime" in onCreate and changed only when the popup
     * reports a different value.
     */
    private String sortType;
    /**
     * Sent as the "key" parameter; it starts empty and keeps its value until the next search is
     * submitted, so cancelling the search box does not reset it.
     */
    private String searchKeyword = "";

    /**
     * Built on the first tap of the header and reused afterwards; whether it is showing decides
     * the toggle in onViewClicked.
     */
    private PopupWindow sortPopWindow;
    /**
     * Screen y of the header's bottom edge, measured once when the popup is first built and reused
     * for every later show.
     */
    private int popYOffset = 0;

    private int classId;
    /**
     * Assigned in initViews; any loadMembers call before that would post to a null URL.
     */
    private String membersUrl;

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        activity = (ClassActivity_)aActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sortType = "studytime";

    }

    @AfterViews
    void initViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        adapter = new ClassMemberListAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        DivItemDecoration itemDecoration = new DivItemDecoration(2, true);
        recyclerView.addItemDecoration(itemDecoration);

        refreshLayout.setLastUpdateTimeRelateObject(this.getActivity().getApplicationContext());

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        // Keeping the header while refreshing means it stays open until refreshComplete, which
        // each completed loadMembers path calls.
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // After 100 ms the header opens as if pulled, which fires onRefreshBegin and so a second
        // loadMembers after the direct call at the end of this method; by then membersUrl is
        // already set.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMembers();
            }
        });

        // Sends no request: after one second it redraws the current list, marks the footer
        // complete and shows a toast, while each completed loadMembers path turns load more off.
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

        // Only the keyboard's search action submits: it closes the search box and keyboard, stores
        // the typed text (an empty box sends an empty key) and reloads. Returning true for every
        // action keeps the editor from handling any of them itself.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchView.setVisibility(View.GONE);
                    backView.setVisibility(View.GONE);
                    searchEdit.clearFocus();
                    KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
                    searchKeyword = searchEdit.getText().toString();
                    loadMembers();
                }
                return true;
            }
        });

        // The access token is read once here, so a token change later does not reach the URL until
        // the views are set up again.
        classId = ((ClassActivity) getActivity()).getClassObject().getId();
        membersUrl = Global.componentsUrl + "groups/wetalkgetClassUsers/" + classId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
        loadMembers();
    }

    /**
     * search_view is wired to this handler but matches no branch, so tapping it does nothing.
     */
    @Click(resName = {"top_view", "search_btn", "cancel_btn", "search_view", "back_view"})
    void onViewClicked(View view) {
        if(view.getId() == R.id.top_view) {
            if (sortPopWindow != null && sortPopWindow.isShowing()) {
                sortPopWindow.dismiss();
                arrowIv.setSelected(false);
            } else {
                showSortPopWindow();
                arrowIv.setSelected(true);
            }
        } else if(view.getId() == R.id.search_btn) {
            if (sortPopWindow != null && sortPopWindow.isShowing()) {
                sortPopWindow.dismiss();
                arrowIv.setSelected(false);
            }
            searchView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), searchEdit);
        } else if(view.getId() == R.id.cancel_btn) {
            searchView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            searchEdit.clearFocus();
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        } else if(view.getId() == R.id.back_view) {
            searchEdit.clearFocus();
            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        }
    }

    /**
     * Later calls reuse the stored window and popYOffset, so the position measured on the first
     * show is kept even if the header moves.
     */
    private void showSortPopWindow() {

        if(sortPopWindow != null)
        {
            sortPopWindow.showAtLocation(topView, Gravity.NO_GRAVITY, 0, popYOffset);
            return;
        }

        MemberSortPopView popView = new MemberSortPopView(getActivity());
        // A pick always closes the popup; a sort equal to the current one, ignoring case, stops
        // there without a reload. Otherwise the adapter gets the new sort, the header label is set
        // for the four known values (any other value keeps the old label) and the list is fetched
        // again.
        popView.setPopViewListener(new MemberSortPopView.OnSortChangeListener() {
            @Override
            public void onSortChanged(String sort) {
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                    arrowIv.setSelected(false);
                }

                if(sortType.equalsIgnoreCase(sort) == true)
                    return;

                sortType = sort;
                adapter.setSortType(sortType);

                if(sortType.equalsIgnoreCase("studytime"))
                    sortTv.setText("按学习时间排序");
                else if(sortType.equalsIgnoreCase("studyday"))
                    sortTv.setText("按学习天数排序");
                else if(sortType.equalsIgnoreCase("studyscore"))
                    sortTv.setText("按学习得分排序");
                else if(sortType.equalsIgnoreCase("studyToadyTime"))
                    sortTv.setText("按今日学习时间排序");

                loadMembers();
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    arrowIv.setSelected(false);
                    sortPopWindow.dismiss();
                }
            }
        });

        // The popup fills the space from the header's bottom edge to the bottom of the screen.
        // Example: a header at y 200 with height 100 on a 1920 px screen gives bottom 300,
        // popHeight 1620 and popYOffset 300; width matches the header and x is 0.
        int xPos[] = new int[2];
        topView.getLocationOnScreen(xPos);
        int left = xPos[0];                      // view 左 xPos
        int top = xPos[1];                       // view 上 yPos
        int bottom = top + topView.getHeight();  // view 下 yPos
        int screenHeight = DensityUtils.getScreenHeight(getActivity());
        int popWidth = topView.getWidth();
        int popHeight = Math.abs(screenHeight - bottom) - 0;

        sortPopWindow = new PopupWindow(popView,
                popWidth, popHeight, true);
        sortPopWindow.setAnimationStyle(R.style.AnimationDropDownUp);
        popYOffset =  bottom;
        sortPopWindow.showAtLocation(topView, Gravity.NO_GRAVITY, 0, popYOffset);
        // Set after the first show, so dismissals from any path clear the arrow.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowIv.setSelected(false);
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches members with the current sortType and searchKeyword and rebuilds adapter.members.
     * Success, server error, unreadable response and no network each close the header and turn
     * load more off, and a request failure does the same while the view still exists. An exception
     * while building or starting the request is only logged.
     */
    private void loadMembers() {

        try {
            if (Global.checkNetwork(getActivity())) {
                // Tagging with this fragment lets OkHttpUtils cancel the request by tag.
                OkHttpUtils
                        .post()
                        .url(membersUrl)
                        .tag(this)
                        .addParams("app_version", "1.0.1")
                        .addParams("device_platform", "android")
                        .addParams("uuid", WeApplication.getUUid())
                        .addParams("sort", sortType)
                        .addParams("key", searchKeyword)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                handleResponse(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Logs, tells the user and closes the refresh header.
                                Global.logException(e);
                                ToastUtil.showLong(getActivity(), "加载失败");
                                // refreshLayout is null once the view has been destroyed, so a
                                // late failure skips the header.
                                if (refreshLayout != null) {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            }

                            public void handleResponse(String response, int id) {
                                Logger.debug(logTag, response);
                                try {

                                    JSONObject jsonData = new JSONObject(response);
                                    // getInt throws when the code is missing or not a number,
                                    // which lands in the catch below.
                                    int errorCode = jsonData.getInt(Global.errorCodeKey);

                                    if (errorCode == 0) {

                                        // The list is cleared before parsing. If parsing throws,
                                        // the catch below shows the partial list and closes the
                                        // refresh header.
                                        adapter.members.clear();
                                        JSONArray dataArray = jsonData.getJSONArray("data");
                                        for(int i=0; i<dataArray.length(); ++i)
                                        {
                                            JSONObject objData = dataArray.getJSONObject(i);
                                            UserObject userObject = new UserObject(objData);
                                            adapter.members.add(userObject);
                                        }

                                        // UI updates go through runOnUiThread so they run on the
                                        // main thread; if the fragment is detached, getActivity()
                                        // is null and the resulting exception goes to the catch.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                                refreshLayout.refreshComplete();
                                                refreshLayout.setLoadMoreEnable(false);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // optString gives an empty string for a missing key, so
                                        // the toast appears only when the server sends text.
                                        String errorDesc = jsonData.optString(Global.errorDescKey);
                                        if (errorDesc.isEmpty() == false)
                                        {
                                            ToastUtil.showLong(getActivity(), errorDesc);
                                        }

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLayout.refreshComplete();
                                                refreshLayout.setLoadMoreEnable(false);
                                            }
                                        });

                                        // session no longer valid
                                        if (errorCode == 999999)
                                        {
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
            } else {
                // Without a network no request is sent and the header is closed so the automatic
                // refresh does not stay open.
                ToastUtil.showLong(getActivity(), "网络未连接");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        refreshLayout.setLoadMoreEnable(false);
                    }
                });
            }
        } catch (Exception e) {
            Global.logException(e);
        }
    }

}
