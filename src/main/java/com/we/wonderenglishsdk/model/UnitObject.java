package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.util.Logger;

import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * A unit of a course level, as the unit lists show it and cache it in LitePal per course and
 * level. It reads the same unit JSON as CourseUnitObject; here the lock is the number the unit
 * lists send (1 = locked).
 */
public class UnitObject extends CourseUnitObject {

    public int courseId;
    public int levelId;
    public int unitLockState;
    public int stars;

    public UnitObject() {
    }

    public UnitObject(JSONObject jsonObject, int courseId, int levelId) {
        super(jsonObject, 0);
        this.courseId = courseId;
        this.levelId = levelId;
        this.unitLockState = jsonObject.optInt("unitLock", 0);
        this.unitLock = unitLockState == 1;
        this.stars = jsonObject.optInt("stars", 0);
    }

    public int getUnitLock() {
        return unitLockState;
    }

    public int getStars() {
        return stars;
    }

    /**
     * Runs on a background thread: the course level's rows are replaced by the given units.
     */
    public static void saveUnitObjectList(final List<UnitObject> units, final String courseId, final String levelId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataSupport.deleteAll(UnitObject.class, "courseId = ? and levelId = ?", courseId, levelId);
                for (UnitObject unit : units) {
                    unit.saveThrows();
                    Logger.log("UnitObject", "save:" + unit.name + ",unitId:" + unit.unitId);
                }
            }
        }).start();
    }

    public static List<UnitObject> getUnits(int courseId, int levelId) {
        return DataSupport.where("courseId = ? and levelId = ?", "" + courseId, "" + levelId).order("id asc").find(UnitObject.class);
    }
}
