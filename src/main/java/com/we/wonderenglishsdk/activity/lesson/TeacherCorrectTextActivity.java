/*
 * Text counterpart of the speech screen: it shows one item from the intent together with its text,
 * fetches comment criteria, lets the teacher pick a content choice and a performance choice, and
 * posts them as a text comment. onCreate reads "content" and builds the fetch URL. setUpViews
 * fills the header, creates the adapter with the item's text and starts loadComments, whose result
 * fills the adapter with the text criteria. The selection state lives in the adapter: the
 * selection callback reads it to enable submit, and submitComment reads it to build the request. A
 * successful submit returns RESULT_OK, and onDestroy cancels requests tagged with this activity.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.TeacherCommentCriterionsAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.SpeechCommentCriterionObject;
import com.we.wonderenglishsdk.model.SpeechContentObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_teacher_correcttext")
public class TeacherCorrectTextActivity extends BaseActivity{

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView nameView;
    @ViewById
    TextView dateView;
    @ViewById
    Button submitButton;
    @ViewById
    TextView scoreView;

    /**
     * The item from the "content" extra. Its name, start_time, content and id are read later, so a
     * missing extra fails in setUpViews.
     */
    SpeechContentObject content;
    String commentsUrl;
    /**
     * Built from the fetch response's "data" object. Only its textCriterion list is used here.
     */
    private SpeechCommentCriterionObject criterionObject;
    private TeacherCommentCriterionsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        content = (SpeechContentObject) getIntent().getSerializableExtra("content");
        // Same endpoint as the speech screen. The kind of criteria is chosen in the response
        // handler, not in the request.
        commentsUrl = Global.componentsUrl + "lessonparts/wetalkgetPartSpeechComments/?access_token=" + WeApplication.currentUser.getAccess_token();

    }

    @AfterViews
    void setUpViews(){
        Logger.log(tag, "AfterViews");
        nameView.setText(content.name);
        dateView.setText(content.start_time);
        // Stays disabled until both a content choice and a performance choice exist. Submitting
        // disables it again until a failure.
        submitButton.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Passing the item's text and true selects the text form of the adapter.
        adapter = new TeacherCommentCriterionsAdapter(this, content.content, true);
        adapter.setmListener(new TeacherCommentCriterionsAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // Both ids must be above 0. For example, scores of 2 and 5 show a total of 7.
                // selectedSpeechId holds the performance choice on this screen too.
                if (adapter.selectedContentId > 0 && adapter.selectedSpeechId > 0) {
                    submitButton.setEnabled(true);
                    scoreView.setTextColor(getResources().getColor(R.color.coloraa761b));
                    scoreView.setText("总分: " + (adapter.selectedContentScore + adapter.selectedSpeechScore) + "分");
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadComments();
    }

    @Click(resName = {"nav_back", "submit_btn"})
    void handleClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.submit_btn) {
            submitComment();
        }
    }

    private void loadComments() {
        try {
            // Without a network only a toast appears and the list stays empty, so submit stays
            // disabled.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                return;
            }

            OkHttpUtils
                    .get()
                    .url(commentsUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override public void onResponse(Object o, int id) {
                            handleResponse((String) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failure is only logged, and the list stays empty.
                            Global.logException(e);
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject data = new JSONObject(response);
                                // A missing code key or a body that is not JSON throws here. The
                                // catch below only prints.
                                int error_code = data.getInt(Global.errorCodeKey);
                                if (error_code == 0) {
                                    JSONObject dataObject = data.getJSONObject("data");
                                    criterionObject = new SpeechCommentCriterionObject(dataObject);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted to the UI thread because the adapter drives
                                            // the RecyclerView.
                                            adapter.setCriterions(criterionObject.textCriterion);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });


                                } else {
                                    // "" if the key is missing; the sign-out check below still
                                    // runs.
                                    String error_str = data.optString(Global.errorDescKey);
                                    if (!error_str.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectTextActivity.this, error_str);
                                    }

                                    // A code of 999999 signs the user out and closes this screen,
                                    // after any message has been shown.
                                    if (error_code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            Global.logException(e);
        }
    }

    /**
     * Posts type "text" with the two selected ids, following the same flow as the speech submit.
     */
    private void submitComment() {
        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                return;
            }
            // Disabled before sending so a second tap cannot post twice while the request is
            // pending.
            submitButton.setEnabled(false);
            String submitCommentUrl = Global.componentsUrl
                    + "lessonparts/wetalkaddCommentsForSpeech/"
                    + content.id + "/?access_token="
                    + WeApplication.currentUser.getAccess_token();
            OkHttpUtils
                    .post()
                    .url(submitCommentUrl)
                    .tag(this)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .addParams("type", "text")
                    .addParams("comment_text_content_id", "" + adapter.selectedContentId)
                    .addParams("comment_text_performance_id", "" + adapter.selectedSpeechId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object o, int id) {
                            handleResponse((String) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            // A failure re-enables submit and shows a toast.
                            submitButton.setEnabled(true);
                            ToastUtil.showLong(TeacherCorrectTextActivity.this, "提交失败");
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject data = new JSONObject(response);
                                int error_code = data.getInt(Global.errorCodeKey);
                                if (error_code == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // RESULT_OK tells the caller the comment was saved.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                } else {
                                    // Any nonzero code re-enables submit.
                                    submitButton.setEnabled(true);
                                    String error_str = data.optString(Global.errorDescKey);
                                    if (!error_str.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectTextActivity.this, error_str);
                                    }

                                    if (error_code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A response that fails to parse also re-enables submit.
                                submitButton.setEnabled(true);
                            }
                        }
                    });

        } catch (Exception e) {
            Global.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending fetch or submit tagged with this activity. This screen has no
        // player, so nothing else needs releasing.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
