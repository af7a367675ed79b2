/*
 * Base content area for one learning event. It holds the per-event progress and answer state
 * (index, score, wrong count, recording flags), which resetState clears. It also declares empty
 * hooks for showing text, options, lists, audio, video and recording, and subclasses fill these
 * in. Touch blocking works through interceptTouch: once setInterceptTouch(true) runs,
 * onInterceptTouchEvent returns true and child views get no further touches. A
 * MediaMetadataRetriever is created lazily by getMmr and released in onDetachedFromWindow, so a
 * view that is attached again gets a new one. setBackground paints the root view either from a
 * file path or from a resource.
 */
package com.we.wonderenglishsdk.views.LearnViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import java.util.List;

/**
 * <p/>
 * LearnEventView 封装 调用不同的展示区域展示不同事件内容。
 */
public class WeLearnContentView extends RelativeLayout {
    /**
     * Because getClass() resolves to the concrete instance, this holds the simple name of the
     * subclass in use, not of this base class.
     */
    protected final String viewName = this.getClass().getSimpleName();

    /**
     * resetState sets currentIndex back to 0 but leaves totalCount and maxIndex untouched, so a
     * caller that needs those cleared must set them itself.
     */
    public int currentIndex, totalCount;
    /**
     * Read and written only through getWrong_num and setWrong_num; resetState sets it back to 0.
     */
    private int wrongNum;
    public int maxIndex;

    /**
     * resetState restores this same initial value.
     */
    public String answer = "";
    public int score;

    public boolean finished;
    public boolean recording;
    public String recordFile;
    public String audioFilePath;

    public RelativeLayout contentLayout;

    /**
     * When true, onInterceptTouchEvent claims every touch sequence, so child views receive none.
     * The default false leaves normal dispatch to the children.
     */
    public boolean interceptTouch = false;

    /**
     * Created on first use by getMmr and reused after that, until the view leaves its window.
     */
    private MediaMetadataRetriever mmr;

    public WeLearnContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    /***************************************************************************/
    /******************************** Control **********************************/
    /***************************************************************************/

    public void onBegin() {
    }

    public void onEnd() {
    }

    public void releaseResources() {
    }

    /**
     * Returns the per-event fields to their start values. totalCount, maxIndex, recordFile,
     * audioFilePath and interceptTouch are not touched here, so touch blocking set for a finished
     * event stays on until setInterceptTouch(false) is called.
     */
    public void resetState() {
        answer = "";
        currentIndex = 0;
        score = 0;
        finished = false;
        recording = false;
        wrongNum = 0;
    }

    public boolean hasRecording() {
        return false;
    }

    /**
     * In the base class every event counts as passed, and hasRecording always answers false.
     */
    public boolean isPassed() {return true;}

    /***************************************************************************/
    /******************************** Get and Set ******************************/
    /***************************************************************************/

    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    public void setRecordFile(String file) {
    }

    public String getCorrectSort() {
        return "";
    }

    public String getSelectSort() {
        return "";
    }

    /*拦截子View的触摸事件，用于事件结束以后不允许再点击操作*/
    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    /**
     * Returning true routes the whole gesture, starting from ACTION_DOWN, to this layout's own
     * onTouchEvent instead of its children. This is how taps are blocked after an event ends.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    /*********************************************************************/
    /******************************* Related Interface ***********************/
    /*********************************************************************/

    public void setItem(WeGoLearnEventObject item) {

    }

    /*显示域主要分为主显示区域和选项区域。（显示一个选项、两个选项、三个选项、显示学习列表...）*/

    public void showEvent(WeGoLearnEventObject event, String text, int flag) {
    }

    public void showText(String text) {

    }

    public void showTextAt(String text, int positionID) {

    }

    public void showPair(String textA, String textB) {

    }

    public void showTriple(String textA, String textB, String textC) {

    }

    public void showItems(String title, List<WeGoLearnEventObject.AnswerOption> items) {

    }

    public void showStrings(List<String> items) {

    }

    public void showOptions(String title, String item, List<WeGoLearnEventObject.LearnItem> options) {

    }

    public void setChoices(List<String> examples) {
    }

    public void showChoices(List<WeGoLearnEventObject.LearnItem> options, String event) {
    }

    /*列表展示相关，此类包括支持再次点击重复展示的相关列表内容。*/
    public void setSentences(List<WeGoLearnEventObject> items, String item) {
    }

    public void setSRItems(List<WeGoLearnEventObject> items) {

    }

    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String item) {

    }

    public void showSentences(List<WeGoLearnEventObject> examples, String event) {

    }

    public void showEventLists(List<WeGoLearnEventObject> listA, List<WeGoLearnEventObject> listB) {

    }

    /*********************************************************************/
    /******************************* Playing Audio View **********************/
    /*********************************************************************/

    public void setEnabledState(boolean enabled) {

    }

    public void setOptionState(int index, boolean enabled) {

    }

    /*********************************************************************/
    /******************************* Audio  View **********************/
    /*********************************************************************/

    /*播放相关，以及Hint相关等*/

    public void setAnswer(String ans) {
    }

    public void onPlayFinished() {
    }

    public void pauseAudio() {
    }

    public void resumeAudio() {
    }

    public void playSound(String filename) {
    }

    public void setCurrentCupScore(int score) {
    }

    /**
     * Returns null in the base class, independent of the audioFilePath field, so callers must
     * handle a null path.
     */
    public String getAudioFilePath() {
        return null;
    }

    //quiz相关

    public void showHint(String item, int position) {
    }

    /*********************************************************************/
    /******************************* Video View **************************/
    /*********************************************************************/


    /*视频展示相关*/

    public SurfaceHolder getVideoSurface() {
        // The base class offers no video surface; this and getMouthVideoSurface both return null.
        return null;
    }

    public void startVideo(boolean secondPlayer, SurfaceHolder.Callback callback, String file, int startPos, int number) {
    }

    public void setMediaState(boolean secondPlayer, boolean playing, String filename) {
    }

    public void setPlayState(boolean secondPlayer, boolean playing, String videoPath) {
    }

    public void stopVideo(boolean secondPlayer, SurfaceHolder.Callback callback, String file, int startPos, int number) {
    }

    public SurfaceHolder getMouthVideoSurface() {
        return null;
    }

    /**
     * 设置是否自动展示答案。
     */
    public void setShowAnswer(boolean show) {
    }

    /**
     * A non-empty currentUrl is loaded from the file system with Drawable.createFromPath; an empty
     * one falls back to defaultResourceId. currentUrl must not be null, because length() is called
     * on it. The background is applied to getRootView(), the top of the view hierarchy, not to
     * this view.
     */
    public void setBackground(int defaultResourceId, String currentUrl) {
        if (currentUrl.length() > 0)
            getRootView().setBackgroundDrawable(Drawable.createFromPath(currentUrl));
        else
            getRootView().setBackgroundResource(defaultResourceId);
    }

    /*********************************************************************/
    /******************************* Record Audio View **************************/
    /*********************************************************************/

    public void onRecordStart() {

    }

    public void onRecordEnd() {

    }

    public void setRecording(boolean recording) {

    }

    public MediaMetadataRetriever getMmr() {
        if (mmr == null) {
            mmr = new MediaMetadataRetriever();
        }
        return mmr;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass detach runs first. Any exception thrown by release is printed and
        // swallowed, so detaching always completes.
        super.onDetachedFromWindow();
        if (mmr != null) {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when release threw, so a later getMmr call builds a new retriever
            // instead of handing out the released one.
            mmr = null;
        }
    }
}
