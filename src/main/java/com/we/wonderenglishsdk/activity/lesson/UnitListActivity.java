/*
 * Shows the units of one course in a pull-to-refresh list and opens a unit's lesson list when a
 * row that is not locked is tapped. onCreate reads the course id, builds the request URL from it
 * and the current user's access token, and registers for a local unlock broadcast. Once views are
 * bound, setupViews sets up the list and refresh frame and starts an automatic refresh shortly
 * after. Each refresh and each unlock broadcast runs loadUnits, which fetches and caches the list
 * from the server, or reads the cached list when there is no network. Both paths refill the shared
 * units list in place and then notify the adapter on the UI thread.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.UnitListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.UnitObject;
import com.we.wonderenglishsdk.views.JRecyclerView;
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

@EActivity(resName = "weactivity_unit_list")
public class UnitListActivity extends BaseActivity{
    @ViewById
    TextView titleView;

    @ViewById
    JRecyclerView recyclerView;

    @ViewById
    PtrClassicFrameLayout refreshLayout;

    /**
     * Comes from the "course_id" extra and is 0 when that extra is absent; it feeds the URL, each
     * UnitObject and the cache key.
     */
    private int courseId;

    /**
     * The adapter is built over this exact list, so it is cleared and refilled in place, never
     * replaced; otherwise notifyDataSetChanged would show stale rows.
     */
    private List<UnitObject> units = new ArrayList<>();

    private UnitListAdapter adapter;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Built once in onCreate; for course 5 it is componentsUrl +
     * "units/wetalkgetUnitList/5/?access_token=" + token, and loadUnits appends further query
     * parameters per request.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kUnLockUnitNotificationKey");
        localBroadcastManager.registerReceiver(unlockReceiver, intentFilter);

        courseId = getIntent().getIntExtra("course_id",0);
        // WeApplication.currentUser must already be set when this activity starts, because
        // getAccess_token is called on it here.
        url = Global.componentsUrl + "units/wetalkgetUnitList/" + courseId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the action is compared ignoring case,
     * and a match reloads the whole list so the new lock flags are shown.
     */
    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(action)){
                loadUnits();
            }
        }
    };

    /**
     * Runs after the views are bound, so recyclerView and refreshLayout are usable here; the
     * adapter is created here too, which is why the first load is deferred to autoRefresh below.
     */
    @AfterViews
    void setupViews(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UnitListAdapter(this, units);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes units directly, which lines up with the rows because the
                // adapter wraps this same list.
                UnitObject obj = units.get(position);
                // A lock value of 1 blocks the unit with a toast; any other value opens the lesson
                // list with the unit's id and name.
                if(obj.getUnitLock()==1){
                    ToastUtil.showLong(UnitListActivity.this,"必须解锁后才可以学习!");
                }else {
                    Intent intent = new Intent(UnitListActivity.this, LessonListActivity_.class);
                    intent.putExtra("unit_id",obj.getUnitId());
                    intent.putExtra("unit_name",obj.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                }
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        // The header must be pulled 1.2 times its own height before a refresh triggers, with a
        // resistance of 1.7 on the drag.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);

        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // After 100 ms, autoRefresh opens the header and calls onRefreshBegin of the handler set
        // below, which performs the first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        },100);

        // Every refresh, automatic or pulled by the user, reloads the full list.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadUnits();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(UnitListActivity.this,"load more complete");
                    }
                }, 1000);
            }
        });

        app.playSystemAudio(1,null);
    }

    /**
     * The nav_back view is bound to this method in onViewChanged; the id check only passes for
     * that view.
     */
    @Click(resName = "nav_back")
    void onBackClick(View view){
        if(view.getId()==R.id.nav_back){
            this.finish();
        }
    }

    /**
     * Every outcome closes the refresh header with refreshComplete on the UI thread; the
     * server-success and cache paths also turn load more off.
     */
    public void loadUnits(){
        try {
            // without a network connection, show the units stored locally
            if(!Global.checkNetwork(UnitListActivity.this)){
                ToastUtil.showLong(UnitListActivity.this,"网络未连接");
                loadUnitsFromCache();
                return;
            }
            // Tagging the request with this activity lets onDestroy cancel it through cancelTag;
            // app_version, device_platform and uuid are added to the query in url.
            OkHttpUtils.get()
                    .url(url)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(UnitListActivity.this)
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String s, int i) {
                    handleResponse(s,i);
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // On a transport failure the rows stay as they were; only the header closes.
                    Global.logException(e);
                    ToastUtil.showLong(UnitListActivity.this, "加载失败,请稍后重试");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                        }
                    });
                }

                // The status is read under Global.errorCodeKey, and 0 means success; getInt throws
                // if the key is missing, which lands in the catch below.
                public void handleResponse(String s, int i){
                    Logger.log(tag, s);
                    try {
                        JSONObject respJsonObj = new JSONObject(s);
                        int status = respJsonObj.getInt(Global.errorCodeKey);
                        if (0 == status) {
                            // Cleared only on success, so an error status keeps the previous rows
                            // on screen.
                            units.clear();
                            JSONArray data = respJsonObj.getJSONArray("data");
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject unitObj = data.getJSONObject(j);
                                // The course id and 0 given here match the keys used by
                                // saveUnitObjectList below and by getUnits in loadUnitsFromCache.
                                UnitObject unit = new UnitObject(unitObj, courseId, 0);
                                units.add(unit);
                            }
                            UnitObject.saveUnitObjectList(units, courseId+"", "0");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });
                        } else {
                            // optString gives an empty string when the description is missing, so
                            // no toast appears then.
                            String msg = respJsonObj.optString(Global.errorDescKey);
                            if(!msg.isEmpty()){
                                ToastUtil.showLong(UnitListActivity.this, msg);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.refreshComplete();
                                    refreshLayout.setLoadMoreEnable(false);
                                }
                            });

                            // Status 999999 also signs the user out and closes this screen, after
                            // the header close has been posted.
                            if(999999 == status){
                                WeApplication.signOut();
                                UnitListActivity.this.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.refreshComplete();
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            Global.logException(e);
        }
    }

    /**
     * Replaces the list with the units stored for this course under 0, the same keys the server
     * path saves with.
     */
    private void loadUnitsFromCache() {
        Logger.log(tag,"getUnitFromDB");
        units.clear();
        units.addAll(UnitObject.getUnits(courseId, 0));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                refreshLayout.setLoadMoreEnable(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight for this activity, so its callbacks do not run
        // against a finished screen.
        OkHttpUtils.getInstance().cancelTag(this);
        localBroadcastManager.unregisterReceiver(unlockReceiver);
    }

}
