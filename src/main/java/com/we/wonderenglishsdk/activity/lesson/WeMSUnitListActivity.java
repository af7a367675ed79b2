/*
 * Shows the units of one course as a grid grouped by level, with pull-to-refresh and a level
 * picker. Data loads levels first: a refresh with no level chosen calls fetchLevels, which stores
 * the level list, picks the level at selectedLevelIndex and calls fetchUnits for it. Later
 * refreshes, level picks and unlock broadcasts call fetchUnits for selectedLevelId directly. Both
 * fetches go to the server when Global.checkNetwork allows and save the result through the model
 * classes, falling back to loadLevelsFromDb or loadUnitsFromDb otherwise. The units and levels
 * lists are cleared and refilled in place rather than replaced, and onCreate must create them
 * before setupViews hands units to the grid adapter.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.we.wonderenglishsdk.adapter.MsUnitGridAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.UnitObject;
import com.we.wonderenglishsdk.model.WeGoLevelObject;
import com.we.wonderenglishsdk.views.WeMSUnitAvatarNavView;
import com.we.wonderenglishsdk.views.WeMSUnitLevelsView;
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

@EActivity(resName = "weactivity_ms_unit_list")
public class WeMSUnitListActivity extends BaseActivity {

    @ViewById
    GridView unitGridView;
    @ViewById
    PtrClassicFrameLayout ptrFrame;
    @ViewById
    TextView levelText;
    @ViewById
    TextView titleText;
    @ViewById
    SimpleDraweeView avatarImage;
    @ViewById
    WeMSUnitLevelsView levelsView;
    @ViewById
    WeMSUnitAvatarNavView avatarNavView;

    /**
     * unitListUrl is rebuilt on every online fetchUnits call for the chosen level, while
     * levelListUrl is built once in onCreate for the course.
     */
    String unitListUrl;
    String levelListUrl;

    private List<UnitObject> units;
    private List<WeGoLevelObject> levels;
    private MsUnitGridAdapter unitAdapter;
    /**
     * Read from the course_id extra and 0 when the extra is absent. It goes into both server URLs
     * and every save and load of cached levels and units.
     */
    private int courseId;
    /**
     * Position in levels of the level shown after a level list loads. Nothing in this class
     * assigns it after initialization, so it stays 0 and the first level is picked.
     */
    private int selectedLevelIndex = 0;
    /**
     * Level whose units are shown. 0 means no level is chosen yet, which makes a refresh or an
     * unlock broadcast load the levels first.
     */
    private int selectedLevelId;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        units = new ArrayList<>();
        levels = new ArrayList<>();
        // The receiver registered here is removed in onDestroy. unlockReceiver checks the same
        // action string again before reloading.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("kUnLockUnitNotificationKey");
        localBroadcastManager.registerReceiver(this.unlockReceiver, filter);

        courseId = getIntent().getIntExtra("course_id", 0);
        // Example: course_id 3 gives componentsUrl + "courses/wetalkgetLevelList/3/?access_token="
        // followed by the current user's access token.
        levelListUrl = Global.componentsUrl + "courses/wetalkgetLevelList/" + courseId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void setupViews() {
        // The avatar image and avatar menu are filled only when the user has a head URL. The menu
        // is always given "Lv.1" here.
        if (WeApplication.currentUser.getHeadUrl() != null) {
            avatarImage.setImageURI(Uri.parse(WeApplication.currentUser.getHeadUrl()));
            avatarNavView.setLevelAndAvatar("Lv.1", WeApplication.currentUser.getHeadUrl());
        }
        // The adapter receives the units list itself. fetchUnits and loadUnitsFromDb refill that
        // same list and then call notifyDataSetChanged, so the grid follows.
        unitAdapter = new MsUnitGridAdapter(getApplicationContext(), units);
        unitGridView.setAdapter(unitAdapter);
        unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnitObject unitObject = units.get(position);
                // unitLock 1 blocks entry with a toast. Any other value opens the lesson list,
                // passing the unit's id and name as unit_id and unit_name.
                if (unitObject.getUnitLock() == 1) {
                    ToastUtil.showLong(WeMSUnitListActivity.this, "必须解锁后才可以学习!");
                } else {
                    Intent intent = new Intent(WeMSUnitListActivity.this, WeMSLessonListActivity_.class);
                    intent.putExtra("unit_id", unitObject.getUnitId());
                    intent.putExtra("unit_name", unitObject.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                }
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(getApplicationContext());
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the frame starts a refresh when the user releases after
        // pulling past 1.2 times the header height, not as soon as that point is reached.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        // The first data load runs through this auto refresh. The runnable executes after
        // setupViews has returned, so the handler set just below is already in place when
        // onRefreshBegin fires.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 100);

        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a level id the levels must come first, and fetchLevels then goes on to
                // fetch units. unlockReceiver makes the same choice.
                if (selectedLevelId == 0) {
                    fetchLevels();
                } else {
                    fetchUnits(selectedLevelId);
                }
            }
        });

        ptrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {

                // Load more only redraws the grid from the current list after one second and calls
                // loadMoreComplete(true). Each unit load in fetchUnits or loadUnitsFromDb switches
                // load more off again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unitAdapter.notifyDataSetChanged();
                        ptrFrame.loadMoreComplete(true);
                        ToastUtil.showLong(WeMSUnitListActivity.this, "load more complete");
                    }
                }, 1000);
            }
        });

        levelsView.setViewListener(new WeMSUnitLevelsView.OnLevelSelectedListener() {
            @Override
            public void onLevelSelected(int index) {
                // index comes from the picker and is used directly on levels, the list passed to
                // setLevels. selectedLevelId then decides what later refreshes and unlock
                // broadcasts reload.
                WeGoLevelObject levelObject = levels.get(index);
                selectedLevelId = levelObject.getLevelId();
                titleText.setText(levelObject.getName());
                fetchUnits(selectedLevelId);
                levelsView.hide();
            }
        });

        avatarNavView.setViewListener(new WeMSUnitAvatarNavView.OnNavSelectedListener() {
            @Override
            public void onNavSelected(int position) {
                // Only position 0 opens DataActivity_. Other positions do nothing here.
                if (position == 0) {
                    Intent intent = new Intent(WeMSUnitListActivity.this, DataActivity_.class);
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
            // The picker opens only once levels has at least one entry, that is, after a server or
            // cache level load.
            if (this.levels.size() > 0) {
                levelsView.show();
            }
        } else if (view.getId() == R.id.avatar_view) {
            avatarNavView.show();
        }
    }

    //获取level list
    private void fetchLevels() {
        // When Global.checkNetwork returns false, the request is skipped and the cached levels for
        // this course are used. The request is tagged with this activity so that onDestroy can
        // cancel it.
        try {
            boolean isNetwork = Global.checkNetwork(this);
            if (!isNetwork) {
                ToastUtil.showLong(this, "网络未连接");
                loadLevelsFromDb();
                return;
            }
            OkHttpUtils.get().url(levelListUrl
            )
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseLevelsResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            loadLevelsFromDb();
                        }

                        // On errorCode 0, levels is rebuilt from the data array and saved under
                        // courseId before the UI thread picks a level. An error code, a missing
                        // key or a body that is not JSON ends the refresh instead.
                        public void parseLevelsResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                int errorCode = responseJson.getInt(Global.errorCodeKey);
                                if (errorCode == 0) {
                                    levels.clear();
                                    JSONArray data = responseJson.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        WeGoLevelObject unitLevel = new WeGoLevelObject(object);
                                        levels.add(unitLevel);
                                    }
                                    WeGoLevelObject.saveUnitLevelObjectList(levels, courseId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With selectedLevelIndex at 0, this is true only when
                                            // the server returned no levels. loadLevelsFromDb then
                                            // takes over; it calls fetchUnits, not fetchLevels, so
                                            // the two cannot call each other in a loop.
                                            if (levels.size() <= selectedLevelIndex) {
                                                loadLevelsFromDb();
                                                return;
                                            }
                                            levelsView.setLevels(levels);
                                            WeGoLevelObject levelObject = levels.get(selectedLevelIndex);
                                            titleText.setText(levelObject.getName());
                                            selectedLevelId = levelObject.getLevelId();
                                            fetchUnits(selectedLevelId);
                                        }
                                    });
                                } else {
                                    // optString gives "" if the key is missing, and the sign-out
                                    // below still runs.
                                    String errorDesc = responseJson.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty()) {
                                        ToastUtil.showLong(WeMSUnitListActivity.this, errorDesc);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ptrFrame.refreshComplete();
                                        }
                                    });
                                    //forced to sign out.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception ex) {
                                // Reached when the body is not JSON or lacks the error code or
                                // data array. levels may already have been cleared or partly
                                // refilled by then and stays that way.
                                ex.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ptrFrame.refreshComplete();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            // Catches exceptions thrown while the request is built or sent.
            Global.logException(ex);
        }
    }

    //获取units list
    public void fetchUnits(final int levelId) {
        // Offline, units come from the cache for this course and level. Online, the URL carries
        // both ids: for example, course 3 and level 7 give componentsUrl +
        // "units/wetalkgetUnitList/3/7/?access_token=" plus the token.
        try {
            boolean isNetwork = Global.checkNetwork(this);
            if (!isNetwork) {
                ToastUtil.showLong(this, "网络未连接");
                loadUnitsFromDb(levelId);
                return;
            }
            unitListUrl = Global.componentsUrl + "units/wetalkgetUnitList/" + courseId + "/" +
                    levelId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
            OkHttpUtils.get().url(unitListUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseUnitsResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Unlike fetchLevels, a failed request does not fall back to the
                            // cache. The units already shown stay, and only the refresh indicator
                            // is closed.
                            Global.logException(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ptrFrame.refreshComplete();
                                }
                            });
                        }

                        public void parseUnitsResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject object = new JSONObject(response);
                                int errorCode = object.getInt(Global.errorCodeKey);
                                if (errorCode == 0) {
                                    // Each UnitObject is built with courseId and levelId. The
                                    // refreshed list is saved with both ids before the grid is
                                    // notified on the UI thread.
                                    units.clear();
                                    JSONArray data = object.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject unitObject = data.getJSONObject(i);
                                        UnitObject unit = new UnitObject(unitObject, courseId, levelId);
                                        units.add(unit);
                                    }
                                    UnitObject.saveUnitObjectList(units, courseId + "", levelId + "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            unitAdapter.notifyDataSetChanged();
                                            ptrFrame.refreshComplete();
                                            ptrFrame.setLoadMoreEnable(false);
                                        }
                                    });
                                } else {
                                    String errorDesc = object.optString(Global.errorDescKey);
                                    if (!errorDesc.isEmpty()) {
                                        ToastUtil.showLong(WeMSUnitListActivity.this, errorDesc);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ptrFrame.refreshComplete();
                                            ptrFrame.setLoadMoreEnable(false);
                                        }
                                    });
                                    //forced to sign out.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ptrFrame.refreshComplete();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            Global.logException(ex);
        }
    }

    /**
     * Replaces levels with the cached ones for courseId. With none cached the refresh just ends;
     * otherwise the level at selectedLevelIndex is shown and its units fetched, which may go to
     * the server again.
     */
    private void loadLevelsFromDb() {
        Logger.log(tag, "getUnitLevelFromDB");
        levels.clear();
        levels.addAll(WeGoLevelObject.getUnitLevels(courseId + ""));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (levels.size() <= selectedLevelIndex) {
                    ptrFrame.refreshComplete();
                    return;
                }
                levelsView.setLevels(levels);
                WeGoLevelObject levelObject = levels.get(selectedLevelIndex);
                titleText.setText(levelObject.getName());
                selectedLevelId = levelObject.getLevelId();
                fetchUnits(selectedLevelId);
            }
        });
    }

    /**
     * Replaces units with the cached ones for this course and level and redraws the grid. An empty
     * cache leaves an empty grid and no message.
     */
    private void loadUnitsFromDb(int levelId) {
        Logger.log(tag, "getUnitFromDB");
        units.clear();
        units.addAll(UnitObject.getUnits(courseId, levelId));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unitAdapter.notifyDataSetChanged();
                ptrFrame.refreshComplete();
                ptrFrame.setLoadMoreEnable(false);
            }
        });
    }

    /**
     * Handles the kUnLockUnitNotificationKey local broadcast by reloading the same way a pull
     * refresh does, so unit lock states are read again.
     */
    BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kUnLockUnitNotificationKey".equalsIgnoreCase(intent.getAction())) {
                if (selectedLevelId == 0) {
                    fetchLevels();
                } else {
                    fetchUnits(selectedLevelId);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under this activity's tag and removes the receiver
        // registered in onCreate.
        OkHttpUtils.getInstance().cancelTag(this);
        localBroadcastManager.unregisterReceiver(unlockReceiver);
    }
}
