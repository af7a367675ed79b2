/*
 * Represents a course level that is built from a JSON object and stored through LitePal. Levels
 * are written on background threads and matched on levelId together with courseId. getUnitLevels
 * reads a course's levels back ordered by levelId. Because the writes are asynchronous, a read
 * issued right after a save may not see the new rows yet.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.util.Logger;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 等级
 */

public class WeGoLevelObject extends DataSupport implements Serializable{

  public   int id;
   public   int levelId;
   public   int courseId;
    public  String name;
    public  String status;
    /**
     * The JSON id is stored in levelId; id is not set here, and courseId is assigned only when the
     * level is saved.
     */
    public WeGoLevelObject(JSONObject obj){
        levelId = obj.optInt("id");
        name = obj.optString("name","");
        status = obj.optString("status","");
    }

    public WeGoLevelObject(){
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public static void saveUnitLevelObjectList(final List<WeGoLevelObject> levels, final int courseId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every row for the course is deleted first, so the saved list replaces the
                // course's previous levels and any level absent from the list is gone afterwards.
                DataSupport.deleteAll(WeGoLevelObject.class,"courseId = ?",""+courseId);
                for(WeGoLevelObject level : levels){
                    // After the delete, a row can only exist already when the list repeats a
                    // levelId. In that case the later entry updates the earlier row instead of
                    // adding a second one.
                    if (!DataSupport.isExist(WeGoLevelObject.class, "levelId = ? and courseId = ?", "" + level.levelId,""+courseId)) {
                        // courseId is written onto each level before saving, so callers need not
                        // set it.
                        level.courseId = courseId;
                        level.saveThrows();
                        Logger.log("WeGoLevelObject", "save:" + level.name+",levelId:"+level.levelId);
                    }else{
                        level.courseId = courseId;
                        level.updateAll("levelId = ? and courseId = ?",""+level.levelId,""+courseId);
                        Logger.log("WeGoLevelObject", "saveWeGoLevelObject exist:" + level.name+",levelId:"+level.levelId);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Works on the argument, not on this instance, and nothing is deleted first. level.courseId
     * must already be set, because it is used both to match and to store the row.
     */
    public void saveUnitLevelObject(final WeGoLevelObject level){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Matches on levelId and courseId, so a row with the same levelId under another
                // course is left alone.
                if (!DataSupport.isExist(WeGoLevelObject.class, "levelId = ? and courseId = ?" , "" + level.levelId, "" + level.courseId)) {
                    level.saveThrows();
                    Logger.log("WeGoLevelObject", "save:" + level.name+",levelId:"+level.levelId);
                }else{
                    level.updateAll("levelId = ? and courseId = ?",""+level.levelId,""+level.courseId);
                    Logger.log("WeGoLevelObject", "saveWeGoLevelObject exist:" + level.name+",levelId:"+level.levelId);
                }
            }
        });
        thread.start();
    }

    public static List<WeGoLevelObject> getUnitLevels(String courseId){
        // Rows come back with the lowest levelId first; a course with no saved levels gives an
        // empty list.
        return DataSupport.where("courseId = ?",courseId).order("levelId asc").find(WeGoLevelObject.class);
    }
}
