/*
 * Holds one user's learning result for a part, built from a JSON object and keyed by partId and
 * userId. The JSON constructor stamps the current user's id and then queues its own save on a
 * background thread, so building an object both parses and persists it. getPartDetailWithPartId
 * reads back the current user's row for a part. Both paths dereference WeApplication.currentUser,
 * so it must be set first.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.Logger;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PartDetailObject extends DataSupport implements Serializable {
    public int partId;
    public int userId;
    public int scores;
    public double completion_rate;
    public double accuracy;
    public int last_score;
    public int learning_times;
    public String time;
    public String learning_evaluation;
    public String study_tips;

    /**
     * The part id comes from the caller, not the JSON. The user id is filled in after the JSON
     * fields, and the save is queued only after every field is set, because the background thread
     * reads them.
     */
    public PartDetailObject(JSONObject jsonObject, int id){
        this.partId = id;
        // With no default given, a missing "scores" key yields optInt's default of 0, the same as
        // the other numeric fields.
        this.scores = jsonObject.optInt("scores");
        this.completion_rate = jsonObject.optDouble("completion_rate",0);
        this.accuracy = jsonObject.optDouble("accuracy",0);
        this.last_score = jsonObject.optInt("last_score",0);
        this.learning_times = jsonObject.optInt("learning_times",0);
        this.time = jsonObject.optString("time","");
        this.learning_evaluation = jsonObject.optString("learning_evaluation","");
        this.study_tips = jsonObject.optString("study_tips","");
        this.userId = WeApplication.currentUser.getUser_id();

        savePartDetailObject(this);
    }

    public PartDetailObject(){

    }
    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public double getCompletion_rate() {
        return completion_rate;
    }

    public void setCompletion_rate(double completion_rate) {
        this.completion_rate = completion_rate;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getLast_score() {
        return last_score;
    }

    public void setLast_score(int last_score) {
        this.last_score = last_score;
    }

    public int getLearning_times() {
        return learning_times;
    }

    public void setLearning_times(int learning_times) {
        this.learning_times = learning_times;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLearning_evaluation() {
        return learning_evaluation;
    }

    public void setLearning_evaluation(String learning_evaluation) {
        this.learning_evaluation = learning_evaluation;
    }

    public String getStudy_tips() {
        return study_tips;
    }

    public void setStudy_tips(String study_tips) {
        this.study_tips = study_tips;
    }

    /**
     * Inserts when no row has this partId and userId; otherwise updates every matching row. It
     * returns before the write runs, and an exception from saveThrows ends only that thread.
     */
    public static void savePartDetailObject(final PartDetailObject mobj){
        new Thread(new Runnable() {
            @Override
            public void run() {

                //判断数据在本地是否存在,存在则进行更新，不存在则保存
                if(!DataSupport.isExist(PartDetailObject.class,"partId = ? and userId = ?", ""+mobj.getPartId() , ""+mobj.userId)) {
                    mobj.saveThrows();
                    Logger.log("PartDetailObject", "save:" + mobj.partId + ",userid:" + mobj.userId);
                }else {
                    mobj.updateAll("partId = ? and userId = ?", ""+mobj.partId , ""+mobj.userId);
                    Logger.log("PartDetailObject", "savePartDetailObject exist:" + "" + ",partId:" + mobj.partId + ",userid:" + mobj.userId);
                }


            }
        }).start();
    }

    /**
     * Runs synchronously, so right after the constructor the queued save may not have landed yet;
     * findFirst gives null when the current user has no row for the part.
     */
    public static PartDetailObject getPartDetailWithPartId(int part_id){
        return DataSupport.where("partId = ? and userId = ?",""+part_id , ""+WeApplication.currentUser.getUser_id())
                .order("partId asc").findFirst(PartDetailObject.class);
    }
}
