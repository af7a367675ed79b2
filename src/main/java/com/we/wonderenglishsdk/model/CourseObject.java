/*
 * Represents a course as a tree node whose children are units parsed from server JSON, and stores
 * courses in a LitePal table matched by courseId. The JSON constructor copies the course fields
 * and builds one CourseUnitObject per "units" entry. The save helpers write on background threads.
 * getCourseObjects reads the stored rows back by descending courseId. Fields marked ignore stay in
 * memory only and are not stored in the table.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class CourseObject extends TreeAdapterItem implements Serializable {
    /**
     * Ignored columns are not stored, so fileSize and unlockLessonids are lost when a course is
     * read back from the table.
     */
    @Column(ignore = true)
    public float fileSize;

    @Column(ignore = true)
    public String unlockLessonids;

    /**
     * id is LitePal's row key; courseId holds the server's "id" value and is the key the save
     * helpers match on.
     */
    private int id;
    private int courseId;
    private String name;
    private String createdTime;
    private int unitCount;
    private String description;
    private String type;
    private String suitable_object;
    private String learning_goals;
    private String nature_course;
    private String picture_url;

    public CourseObject(JSONObject jsonObject, int layoutId, int unitLayoutId) {
        setCourseId(jsonObject.optInt("id"));
        setName(jsonObject.optString("name", ""));
        setCreatedTime(jsonObject.optString("createdTime", ""));
        setUnitCount(jsonObject.optInt("unitCount"));
        setDescription(jsonObject.optString("description", ""));
        setType(jsonObject.optString("type", ""));
        setSuitable_object(jsonObject.optString("suitable_object", ""));
        setLearning_goals(jsonObject.optString("learning_goals", ""));
        setNature_course(jsonObject.optString("nature_course", ""));
        setPicture_url(jsonObject.optString("picture_url", ""));
        // childs comes from the superclass. Assigning a fresh list means a course without "units"
        // has no children rather than a null list.
        childs = new ArrayList<>();
        if (jsonObject.has("units")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("units");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject dObj = jsonArray.getJSONObject(i);
                        // The layout ids cross over here. With CourseObject(json, A, B), each unit
                        // gets A as its own layout and passes B to its lessons.
                        CourseUnitObject courseUnitObject = new CourseUnitObject(dObj, unitLayoutId);
                        courseUnitObject.setLayoutId(layoutId);
                        childs.add(courseUnitObject);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
    }

    /**
     * Used when building rows read back from the table; children and ignored fields are not filled
     * by it.
     */
    public CourseObject() {
    }

    /**
     * Ignores its argument, so a course's layout id can't be changed through this method;
     * getLayoutId returns the inherited field as it stands.
     */
    @Override
    public void setLayoutId(int layoutId) {

    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSuitable_object() {
        return suitable_object;
    }

    public void setSuitable_object(String suitable_object) {
        this.suitable_object = suitable_object;
    }

    public String getLearning_goals() {
        return learning_goals;
    }

    public void setLearning_goals(String learning_goals) {
        this.learning_goals = learning_goals;
    }

    public String getNature_course() {
        return nature_course;
    }

    public void setNature_course(String nature_course) {
        this.nature_course = nature_course;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public static void saveCourseObjectList(final List<CourseObject> courseObjects) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The table is emptied first, so the existence check below only catches repeats
                // within this list. Two entries with courseId 5 mean the first is inserted and the
                // second updates that row. If saveThrows throws, the thread ends and later courses
                // are not saved. The caller returns at once, so an immediate getCourseObjects may
                // see an empty or partial table.
                DataSupport.deleteAll(CourseObject.class);
                for (CourseObject item : courseObjects) {
                    if (!DataSupport.isExist(CourseObject.class, "courseId = ?", "" + item.courseId)) {
                        item.saveThrows();
                        Logger.log("CourseObject", "save:" + item.name + ",courseId:" + item.courseId);

                    } else {
                        item.updateAll("courseId = ?", "" + item.courseId);
                        Logger.log("CourseObject", "saveCourseObject exist:" + item.name + ",courseId:" + item.courseId);
                    }
                }
            }
        }).start();
    }

    /**
     * Works on its argument, not on the instance it is called on, and returns before the write
     * happens.
     */
    public void saveCourseObject(final CourseObject courseObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!DataSupport.isExist(CourseObject.class, "courseId = ?", "" + courseObject.courseId)) {
                    courseObject.saveThrows();
                    Logger.log("CourseObject", "save:" + courseObject.name + ",courseId:" + courseObject.courseId);

                } else {
                    courseObject.updateAll("courseId = ?", "" + courseObject.courseId);
                    Logger.log("CourseObject", "saveCourseObject exist:" + courseObject.name + ",courseId:" + courseObject.courseId);
                }
            }
        }).start();
    }

    public static List<CourseObject> getCourseObjects() {
        // Only stored columns come back; children and the ignored fields are not restored.
        return DataSupport.order("courseId desc").find(CourseObject.class);
    }


}
