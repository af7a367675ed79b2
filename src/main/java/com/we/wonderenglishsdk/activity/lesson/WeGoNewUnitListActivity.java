/*
 * Shows the units of one course level in a grid: the level list is loaded first, then the units of
 * the chosen level. A pull-to-refresh, an unlock broadcast or a level pick each lead to loadLevels
 * or loadUnits; whether selectedLevelId is still 0 decides which. Each loader fetches JSON over
 * HTTP, stores the parsed list under the course and level ids, and redraws on the main thread.
 * When checkNetwork fails, the stored lists are read instead. The units list is cleared and
 * refilled in place, never replaced, and the adapter is then told the data changed.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.UnitGridAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.UnitObject;
import com.we.wonderenglishsdk.model.WeGoLevelObject;
import com.we.wonderenglishsdk.views.WeGoUnitAvatarNavView;
import com.we.wonderenglishsdk.views.WeGoUnitLevelsView;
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

/**
 * The layout named here is the one the subclass sets in onCreate. Its views are looked up into the
 * fields below before initViews runs.
 */
@EActivity(resName = "weactivity_go_unit_list")
public class WeGoNewUnitListActivity extends BaseActivity {
    @ViewById
    GridView unitGridView;
    @ViewById
    PtrClassicFrameLayout refreshLayout;
    @ViewById
    TextView levelTextView;
    @ViewById
    TextView titleTextView;
    @ViewById
    SimpleDraweeView avatarImageView;
    @ViewById
    WeGoUnitLevelsView levelsView;
    @ViewById
    WeGoUnitAvatarNavView avatarNavView;

    /**
     * Handed to the grid adapter in initViews. loadUnits and loadUnitsFromDb clear and refill it,
     * and grid positions index straight into it.
     */
    private List<UnitObject> units;
    /**
     * Filled from the server or from the course's cache. The index that levelsView reports is
     * looked up in this list.
     */
    private List<WeGoLevelObject> levels;
    private UnitGridAdapter unitAdapter;
    /**
     * Read from the course_id extra and 0 if that extra is absent. It goes into both request URLs
     * and every cache lookup and save.
     */
    private int courseId;
    /**
     * Stays 0 until a level has been resolved, so until then a refresh or an unlock broadcast
     * reloads the level list rather than the units.
     */
    private int selectedLevelId;
    /**
     * Rebuilt on each loadUnits call from the course id, the level id and the current access
     * token.
     */
    String unitListUrl;
    /**
     * Built once in onCreate, so it keeps the access token that was current when the screen
     * opened.
     */
    String levelListUrl;
    /**
     * Only read, never assigned, so each level-list load picks levels.get(0). The check
     * levels.size() <= selectedLevelIndex therefore means the list is empty.
     */
    private int selectedLevelIndex = 0;

    private LocalBroadcastManager broadcastManager;
    /**
     * Reruns the same load a refresh would, so the lock flags in the grid reflect a unit unlocked
     * elsewhere.
     */
    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(intent.getAction())) {
                if (selectedLevelId == 0) {
                    loadLevels();
                } else {
                    loadUnits(selectedLevelId);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists must exist before the subclass's setContentView triggers initViews, which
        // builds the adapter over units.
        units = new ArrayList<UnitObject>();
        levels = new ArrayList<WeGoLevelObject>();

        // Registered here and unregistered in onDestroy, so broadcasts reach only a live screen.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kUnLockUnitNotificationKey");
        broadcastManager.registerReceiver(unlockReceiver, intentFilter);

        courseId = getIntent().getIntExtra("course_id", 0);
        // For example, with courseId 5 this is componentsUrl +
        // "courses/wetalkgetLevelList/5/?access_token=" followed by the token.
        levelListUrl = Global.componentsUrl +
                "courses/wetalkgetLevelList/" + courseId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void initViews() {
        // The avatar is set only when a head URL exists; the nav view always gets the fixed label
        // "Lv.1".
        if (WeApplication.currentUser.getHeadUrl() != null) {
            Uri avatarUri = Uri.parse(WeApplication.currentUser.getHeadUrl());
            avatarImageView.setImageURI(avatarUri);
            avatarNavView.setLevelAndAvatar("Lv.1", WeApplication.currentUser.getHeadUrl());
        }
        unitAdapter = new UnitGridAdapter(getApplicationContext(), units);
        unitGridView.setAdapter(unitAdapter);
        // A transparent selector hides the grid's default press highlight.
        unitGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UnitObject selectedUnit = units.get(position);
                // A lock value of 1 blocks the unit with a toast. Any other value opens the lesson
                // list with the unit's id and name.
                if (selectedUnit.getUnitLock() == 1) {
                    ToastUtil.showLong(WeGoNewUnitListActivity.this, "必须解锁后才可以学习!");
                } else {
                    Intent intent = new Intent(WeGoNewUnitListActivity.this, WeGoNewLessonListActivity_.class);
                    intent.putExtra("unit_id", selectedUnit.getUnitId());
                    intent.putExtra("unit_name", selectedUnit.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                }
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(getApplicationContext());
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The first load runs 100 ms after setup through autoRefresh, so it goes through the same
        // handler as a manual pull. Because initViews finishes before the post runs, the handler
        // set below is already in place.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If no level is known yet, the level list is loaded, and it picks the level whose
                // units follow.
                if (selectedLevelId == 0) {
                    loadLevels();
                } else {
                    loadUnits(selectedLevelId);
                }
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Waits one second, then redraws the current units and marks load-more complete.
                // Each unit load also switches load-more off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unitAdapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        ToastUtil.showLong(WeGoNewUnitListActivity.this, "load more complete");
                    }
                }, 1000);
            }
        });

        levelsView.setViewListener(new WeGoUnitLevelsView.LevelsViewListener() {
            @Override
            public void onLevelSelected(int index) {
                // Sets the title and id from the picked level before loading its units.
                // selectedLevelIndex is left unchanged, so a later level-list load returns to the
                // first level.
                WeGoLevelObject selectedLevel = levels.get(index);
                selectedLevelId = selectedLevel.getLevelId();
                titleTextView.setText(selectedLevel.getName());
                loadUnits(selectedLevelId);

                levelsView.hide();
            }
        });

        avatarNavView.setViewListener(new WeGoUnitAvatarNavView.NavViewListener() {
            @Override
            public void onMenuItemSelected(int index) {
                // Only menu index 0 has an action.
                if (index == 0) {
                    Intent intent = new Intent(WeGoNewUnitListActivity.this, DataActivity_.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Click(resName = {"nav_back", "avatar_view", "level_view"})
    void handleClick(View view) {
        if (view.getId() == R.id.nav_back) {
            finish();
        } else if (view.getId() == R.id.level_view) {
            // The level picker opens only after some levels have been loaded.
            if (levels.size() > 0) {
                levelsView.show();
            }
        } else if (view.getId() == R.id.avatar_view) {
            avatarNavView.show();
        }
    }

    private void loadLevels() {
        try {
            // With no network, a toast reports it and the cached levels are used. No request is
            // sent.
            if (!Global.checkNetwork(WeGoNewUnitListActivity.this)) {
                ToastUtil.showLong(WeGoNewUnitListActivity.this, "网络未连接");
                loadLevelsFromDb();
                return;
            }

            // The request carries the app version, platform and device uuid. It is tagged with
            // this activity so that onDestroy can cancel it.
            OkHttpUtils
                    .get()
                    .url(levelListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Logged, then the cached levels and their units are shown.
                            Global.logException(e);
                            loadLevelsFromDb();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((String) response, id);
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // 返回值为 0 即请求成功执行，非0即为执行异常
                                int errCode = jsonObject.getInt(Global.errorCodeKey);
                                if (errCode == 0) {
                                    // The old levels are cleared only once the error code is 0, so
                                    // a failed response leaves the current list in place.
                                    levels.clear();
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject levelJson = jsonArray.getJSONObject(i);
                                        WeGoLevelObject level = new WeGoLevelObject(levelJson);
                                        levels.add(level);
                                    }

                                    // Saved under the course id before the UI update, so a later
                                    // offline load sees this list.
                                    WeGoLevelObject.saveUnitLevelObjectList(levels, courseId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty data array (size 0 <= index 0) falls back
                                            // to the cache. Otherwise the first level becomes
                                            // current and its units are loaded.
                                            if (levels.size() <= selectedLevelIndex) {
                                                loadLevelsFromDb();
                                            } else {
                                                levelsView.setLevels(levels);
                                                WeGoLevelObject selectedLevel = levels.get(selectedLevelIndex);
                                                titleTextView.setText(selectedLevel.getName());
                                                selectedLevelId = selectedLevel.getLevelId();
                                                loadUnits(selectedLevelId);
                                            }
                                        }
                                    });
                                } else {
                                    // optString gives "" if the description key is absent, and the
                                    // 999999 check below is still reached.
                                    String desc = jsonObject.optString(Global.errorDescKey);
                                    if (!desc.isEmpty()) {
                                        ToastUtil.showLong(WeGoNewUnitListActivity.this, desc);
                                    }
                                    // Ends the refresh spinner for any non-zero code. Code 999999
                                    // also signs the user out and closes the screen.
                                    refreshLayout.refreshComplete();
                                    if (errCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                // Catches malformed JSON and a missing error-code key (getInt
                                // throws), and only ends the refresh.
                                e.printStackTrace();
                                refreshLayout.refreshComplete();
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, not those inside
            // the callback.
            Global.logException(e);
        }
    }

    /**
     * Public; called from the refresh handler, the unlock receiver, the level picker and both
     * level loaders. For example, course 5 and level 12 give a URL ending in
     * "units/wetalkgetUnitList/5/12/?access_token=" followed by the token.
     */
    public void loadUnits(final int levelId) {
        try {
            if (!Global.checkNetwork(WeGoNewUnitListActivity.this)) {
                ToastUtil.showLong(WeGoNewUnitListActivity.this, "网络未连接");
                // Offline, the units come from the cache for this course and level.
                loadUnitsFromDb(levelId);
                return;
            }
            unitListUrl = Global.componentsUrl + "units/wetalkgetUnitList/" + courseId + "/" + levelId + "/?access_token=" +
                    WeApplication.currentUser.getAccess_token();
            OkHttpUtils
                    .get()
                    .url(unitListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport error only ends the refresh. The units already shown
                            // stay on screen.
                            Global.logException(e);
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((String) response, id);
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // 返回值为 0 即请求成功执行，非0即为执行异常
                                int errCode = jsonObject.getInt(Global.errorCodeKey);
                                if (errCode == 0) {
                                    units.clear();
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject unitJson = array.getJSONObject(i);
                                        // Each unit is built with the course and level ids, and
                                        // the list is then cached under those same ids as strings.
                                        UnitObject unit = new UnitObject(unitJson, courseId, levelId);
                                        units.add(unit);
                                    }
                                    UnitObject.saveUnitObjectList(units, courseId + "", levelId + "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            unitAdapter.notifyDataSetChanged();
                                            refreshLayout.refreshComplete();
                                            // Load-more is switched off after every unit load,
                                            // whether it succeeds or fails.
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    String desc = jsonObject.optString(Global.errorDescKey);
                                    if (!desc.isEmpty()) {
                                        ToastUtil.showLong(WeGoNewUnitListActivity.this, desc);
                                    }
                                    // The refresh is ended on the main thread before the 999999
                                    // check, which may close the screen.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.refreshComplete();
                                            refreshLayout.setLoadMoreEnable(false);
                                        }
                                    });
                                    if (errCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure leaves units partly refilled if it happens
                                // mid-loop, without notifying the adapter.
                                e.printStackTrace();
                                refreshLayout.refreshComplete();
                            }
                        }
                    });
        } catch (Exception e) {
            Global.logException(e);
        }
    }

    /**
     * With an empty cache this ends the refresh and returns without touching the title or the
     * units.
     */
    private void loadLevelsFromDb() {
        // Replaces levels with those cached for the course, then makes the same first-level choice
        // as the network path.
        Logger.log(tag, "getUnitLevelFromDB");
        levels.clear();
        levels.addAll(WeGoLevelObject.getUnitLevels(courseId + ""));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (levels.size() <= selectedLevelIndex) {
                    refreshLayout.refreshComplete();
                    return;
                } else {
                    levelsView.setLevels(levels);
                    WeGoLevelObject selectedLevel = levels.get(selectedLevelIndex);
                    titleTextView.setText(selectedLevel.getName());
                    selectedLevelId = selectedLevel.getLevelId();
                    // Runs loadUnits, which reads the unit cache as well if the network is still
                    // down.
                    loadUnits(selectedLevelId);
                }
            }
        });
    }

    /**
     * Replaces units with those cached for this course and level. It then redraws and ends the
     * refresh exactly as a successful network load does.
     */
    private void loadUnitsFromDb(final int levelId) {
        Logger.log(tag, "getUnitFromDB");
        units.clear();
        units.addAll(UnitObject.getUnits(courseId, levelId));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unitAdapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                refreshLayout.setLoadMoreEnable(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, then stops listening for unlock broadcasts.
        OkHttpUtils.getInstance().cancelTag(this);
        broadcastManager.unregisterReceiver(unlockReceiver);
    }
}
