/*
 * Lists the members of one class with selection marks and returns the chosen user ids to the
 * caller. onCreate reads class_id from the intent. initViews sets up the list and refresh header,
 * builds the request URL from that id and the access token, and loads users both directly and
 * through a delayed autoRefresh. selectedCount is kept in step with the adapter's selection
 * callbacks, the select-all button and each successful reload. confirmSelection joins the selected
 * ids into a comma-separated extra and finishes with RESULT_OK.
 */
package com.we.wonderenglishsdk.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.UnlockMemberListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.UserObject;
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

@EActivity(resName = "weactivity_unlock_members")
public class UnlockMembersActivity extends BaseActivity {

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    @ViewById
    Button confirmButton;
    @ViewById
    ImageButton checkButton;
    @ViewById
    TextView countText;

    UnlockMemberListAdapter adapter;
    private String requestUrl;

    /**
     * Is 0 when the intent has no class_id extra; the request is still sent with 0 in the path.
     */
    private int classId;
    /**
     * Count shown in countText. Selection callbacks change it by one, toggleSelectAll sets it
     * directly, and each successful load resets it to 0.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        classId = intent.getIntExtra("class_id", 0);
    }

    @AfterViews
    void initViews() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter = new UnlockMemberListAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 1 is the value of LinearLayoutManager.VERTICAL.
        recyclerView.addItemDecoration(new DivItemDecoration(1, true));

        refreshLayout.setLastUpdateTimeRelateObject(this.getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // refresh
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later, by which time the handler set below is already in place.
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

                loadUsers();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more sends no request. After one second it redraws the current list and
                // marks load-more complete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);

                        ToastUtil.showLong(UnlockMembersActivity.this, "load more complete");
                    }
                }, 1 * 1000);
            }
        });

        // Built once; WeApplication.currentUser must be non-null here.
        requestUrl = Global.componentsUrl + "groups/wetalkgetClassUsers/" + classId + "/?access_token=" + WeApplication.currentUser.getAccess_token();

        adapter.setSelectListener(new UnlockMemberListAdapter.OnSelectListener() {
            @Override
            public void onSelectionChanged(boolean isSelected) {
                if (isSelected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }

                countText.setText(selectedCount + "名学生解锁");
            }
        });

        loadUsers();
    }

    @Click(resName = {"nav_back", "check_btn", "confirm_btn"})
    void onButtonClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.check_btn) {
            toggleSelectAll();
        } else if (v.getId() == R.id.confirm_btn) {

            // get selected user ids string

            confirmSelection();
        }
    }

    private void loadUsers() {

        try {
            if (!Global.checkNetwork(this)) {

                ToastUtil.showLong(this, "网络未连接");

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        refreshLayout.setLoadMoreEnable(false);
                    }
                });

                return;
            }

            // app_version, device_platform and uuid are added as query parameters to requestUrl,
            // which already carries access_token.
            OkHttpUtils
                    .get()
                    .url(requestUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // This path logs the error, tells the user and closes the refresh
                            // header.
                            Global.logException(e);
                            ToastUtil.showLong(UnlockMembersActivity.this, "加载失败");

                            UnlockMembersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            parseResponse((String) response, id);
                        }

                        public void parseResponse(String response, int id) {

                            Logger.log(tag, response);

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getInt throws if the key is missing. The catch below prints
                                // that and closes the header.
                                int retCode = jsonObj.getInt(Global.errorCodeKey);

                                if (retCode == 0) {

                                    // Cleared before "data" is read. A JSONException while filling
                                    // leaves the list empty or partly filled, and the catch below
                                    // redraws it.
                                    adapter.members.clear();

                                    JSONArray contentArray = jsonObj.getJSONArray("data");
                                    for (int i = 0; i < contentArray.length(); i++) {

                                        final JSONObject userJson = contentArray.getJSONObject(i);

                                        UserObject userObject = new UserObject(userJson);

                                        adapter.members.add(userObject);
                                    }

                                    UnlockMembersActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();

                                            // A reload replaces the members, so the count and the
                                            // select-all button are reset to the none-selected
                                            // state.
                                            selectedCount = 0;
                                            checkButton.setSelected(false);
                                            countText.setText(selectedCount + "名学生解锁");

                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    // optString gives "" when errorDescKey is absent; the
                                    // sign-out below still runs.
                                    String retDesc = jsonObj.optString(Global.errorDescKey);
                                    if (!retDesc.isEmpty()) {
                                        ToastUtil.showLong(UnlockMembersActivity.this, retDesc);
                                    }

                                    UnlockMembersActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });

                                    // For code 999999, after the toast and header close above, the
                                    // user is signed out and this activity finished without a
                                    // result.
                                    if (retCode == 999999) {
                                        WeApplication.signOut();

                                        finish();
                                    }
                                }

                            } catch (Exception ex) {
                                // Unlike the success path, this also notifies the adapter, because
                                // the members may have been cleared or partly refilled before the
                                // exception.
                                ThrowableExtension.printStackTrace(ex);

                                UnlockMembersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.refreshComplete();
                                        refreshLayout.setLoadMoreEnable(false);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            // Exceptions thrown while building or dispatching the request are only logged. The
            // header is not closed on this path.
            Global.logException(ex);
        }
    }

    private void toggleSelectAll() {
        // Flips the select-all state, and the loop applies the new state to every member.
        checkButton.setSelected(!checkButton.isSelected());

        for (UserObject member : adapter.members) {
            member.is_selected = checkButton.isSelected();
        }

        adapter.notifyDataSetChanged();

        if (checkButton.isSelected()) {
            // Example: with 12 members, selecting all sets the count to 12, and unselecting sets
            // it back to 0.
            selectedCount = adapter.members.size();
        } else {
            selectedCount = 0;
        }

        countText.setText(selectedCount + "名学生解锁");
    }

    private void confirmSelection() {

        String userIds = "";

        // Builds "id,id," from the members in list order, with a comma after each selected id.
        for (int i = 0; i < adapter.members.size(); i++) {
            UserObject member = adapter.members.get(i);

            if (member.is_selected) {
                userIds += member.getUser_id() + ",";
            }
        }

        // With nothing selected, a toast asks for a choice and the activity stays open.
        if (userIds.equalsIgnoreCase("")) {
            ToastUtil.showLong(this, "请选择成员");
            return;
        }

        // Drops the trailing comma: "5,8," becomes "5,8".
        userIds = userIds.substring(0, userIds.length() - 1);

        Intent intent = new Intent();
        intent.putExtra("user_ids", userIds);
        // The caller reads the joined ids from the user_ids extra.
        setResult(RESULT_OK, intent);
        finish();
    }
}
