package com.we.wonderenglishsdk.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A lesson as a leaf of the unlock and score trees, under its CourseUnitObject. It reads the same
 * lesson JSON as LessonObject.
 */
public class UnlockLessonObject extends TreeAdapterItem implements Serializable {

    public int lessonId;
    public int unitId;
    public String name;
    public String type;
    public String zip_url;
    public String object_key;
    public String update_time;
    public int position;
    /**
     * Not read from JSON, so it starts false.
     */
    public boolean isSelected;

    public UnlockLessonObject() {
    }

    public UnlockLessonObject(JSONObject lessonObject, int unitId) {
        this.lessonId = lessonObject.optInt("id");
        this.unitId = unitId;
        this.name = lessonObject.optString("name", "");
        this.type = lessonObject.optString("type", "");
        this.zip_url = lessonObject.optString("zip_url", "");
        this.object_key = lessonObject.optString("object_key", "");
        // as LessonObject: colons stripped, since it names the lesson's folder
        this.update_time = lessonObject.optString("update_time", "").replaceAll(":", "");
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getName() {
        return name;
    }

    public int getLessonId() {
        return lessonId;
    }
}
