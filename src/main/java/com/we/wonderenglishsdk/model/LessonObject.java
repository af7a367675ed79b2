/*
 * Maps one lesson entry from a course JSON payload onto a LitePal row, and stores and reads these
 * rows grouped by unit. The JSON constructor fills each field, using 0 or an empty string for
 * absent keys and stripping colons from update_time. saveLessonObjectList then replaces a unit's
 * rows on a background thread, and getLessonsWithUnitId reads them back sorted by lessonId. Both
 * save methods return before the write happens, so a read issued right after a save can still see
 * the old rows.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.util.Logger;

import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LessonObject extends DataSupport {

    /**
     * Row id, separate from lessonId; the JSON constructor leaves it unset.
     */
    public int id;
    /**
     * Taken from the "id" key of the lesson JSON; together with unitId it identifies a lesson in
     * saveLessonObjectList.
     */
    public int lessonId;
    public int unitId;
    public String name;
    public String description;
    public double accuracy;
    public double completion_rate;
    public int scores;
    public int lessonLock;
    public int testLock;
    public String picture_url;
    public String type;

    public String zip_url;
    public int stars;
    public String object_key;
    /**
     * Starts as an empty string, so it is not null when the JSON lacks update_time or the
     * no-argument constructor is used.
     */
    public String update_time = "";

    public LessonObject() {
    }

    /**
     * unitId comes from the caller rather than the JSON, so the lesson is filed under whatever
     * unit the caller names.
     */
    public LessonObject(JSONObject courseObject, int unitId){
        this.lessonId = courseObject.optInt("id");
        this.unitId = unitId;
        this.description = courseObject.optString("description", "");
        this.name = courseObject.optString("name", "");
        this.accuracy = courseObject.optDouble("accuracy", 0);
        this.completion_rate = courseObject.optDouble("completion_rate", 0);
        this.scores = courseObject.optInt("scores", 0);
        this.lessonLock = courseObject.optInt("lessonLock", 0);
        this.testLock = courseObject.optInt("testLock", 0);
        this.picture_url = courseObject.optString("picture_url", "");
        this.type = courseObject.optString("type", "");
        this.zip_url = courseObject.optString("zip_url", "");
        this.stars = courseObject.optInt("stars", 0);
        this.object_key = courseObject.optString("object_key", "");

        // Only a non-empty value replaces the default, and every colon is removed, so "a:b:c" is
        // stored as "abc".
        String str = courseObject.optString("update_time","");
        if (str.length() > 0) {
            str = str.replaceAll(":", "");
            this.update_time = str;
        }
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getCompletion_rate() {
        return completion_rate;
    }

    public void setCompletion_rate(double completion_rate) {
        this.completion_rate = completion_rate;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public int getLessonLock() {
        return lessonLock;
    }

    public void setLessonLock(int lessonLock) {
        this.lessonLock = lessonLock;
    }

    public int getTestLock() {
        return testLock;
    }

    public void setTestLock(int testLock) {
        this.testLock = testLock;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZip_url() {
        return zip_url;
    }

    public void setZip_url(String zip_url) {
        this.zip_url = zip_url;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getObject_key() {
        return object_key;
    }

    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Runs on a new thread and returns at once, giving the caller no signal of completion or
     * failure. It first deletes every row whose unitId equals the unitId argument, then writes
     * each list item using the unitId the item itself carries.
     */
    public static void saveLessonObjectList(final List<LessonObject> mlessonObjects,final String unitId){

        new Thread(new Runnable() {
            @Override
            public void run() {

                DataSupport.deleteAll(LessonObject.class, "unitId = ?", unitId);
                // After the delete, a matching row can exist only for an item whose unitId differs
                // from the argument, or for an item that repeats an earlier item's lessonId and
                // unitId pair; such rows are updated instead of inserted.
                for(LessonObject lessonObject:mlessonObjects) {
                    //判断数据在本地是否存在
                    if (!DataSupport.isExist(LessonObject.class, "lessonId = ? and unitId = ?", "" + lessonObject.lessonId, "" + lessonObject.unitId)) {
                        // saveThrows throws on failure; an exception here ends the thread and
                        // leaves the rest of the list unsaved.
                        lessonObject.saveThrows();
                        Logger.log("LessonObject", "save:" + lessonObject.name + ",lessonId:" + lessonObject.lessonId);
                    }else {
                        lessonObject.updateAll("lessonId = ? and unitId = ?", "" + lessonObject.lessonId,"" + lessonObject.unitId);
                        Logger.log("LessonObject", "saveLessonObject exist:" + lessonObject.name + ",lessonId:" + lessonObject.lessonId);
                    }
                }
            }
        }).start();
    }

    /**
     * Saves the argument, not this instance, on its own thread. Unlike the list version it matches
     * on lessonId alone, so every stored row with that lessonId is updated, whatever its unit.
     */
    public void saveLessonObject(LessonObject lessonObject){
        final LessonObject objReal = lessonObject;
        new Thread(new Runnable() {
            @Override
            public void run() {
                    //判断数据在本地是否存在
                    if (!DataSupport.isExist(LessonObject.class, "lessonId = ?", "" + objReal.lessonId)) {
                        objReal.saveThrows();
                        Logger.log("LessonObject", "save:" + objReal.name + ",lessonId:" + objReal.lessonId);
                    }else {
                        objReal.updateAll("lessonId = ?", "" + objReal.lessonId);
                        Logger.log("LessonObject", "saveLessonObject exist:" + objReal.name + ",lessonId:" + objReal.lessonId);
                    }
            }
        }).start();
    }

    /**
     * Reads synchronously on the calling thread, so it can run before a pending
     * saveLessonObjectList for the same unit has finished.
     */
    public static List<LessonObject> getLessonsWithUnitId(int unitId){
        return DataSupport.where("unitId = ?", "" + unitId)
                .order("lessonId asc").find(LessonObject.class) ;
    }
}
