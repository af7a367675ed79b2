/*
 * Stores the parts of a lesson for the current user as LitePal rows and computes scores across
 * them. The JSON constructor combines server fields with the unit, lesson, lesson type and parent
 * name passed by the caller. It also stamps the current user and numbers the object one past the
 * highest mt_select_num stored for the same part. savePartObjectList and savePartObject write rows
 * on background threads. The getters and the accuracy and score methods query synchronously,
 * pairing each stored part with per-part values from ContentEventInfo. Every query and save is
 * scoped to WeApplication.currentUser, which must be set.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.Logger;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PartObject extends DataSupport implements Serializable {

    /**
     * Row id, separate from partId; the constructors leave it unset.
     */
    public int id;
    /**
     * Taken from the "id" key of the part JSON; rows are matched on it together with userId, and
     * also on lessonId in the list save.
     */
    public int partId;
    public int unitId;

    public int lessonId;
    public String parent_name;
    /**
     * The parent lesson's type as passed to the constructor; the accuracy and score methods split
     * parts on whether it equals "test".
     */
    public String lessonType;

    public String name;
    public double accuracy;
    public double completion_rate;
    public int scores;
    public int partLock;
    public int testLock;
    public String description;
    public String picture_url;
    public String zip_url;
    public String type;
    public String tips;
    public String background_url;
    public String tag_type;
    public String tag_name;
    public String sr_category;

    /**
     * A per-part, per-user counter: each JSON-built object takes the highest stored value plus
     * one.
     */
    public int mt_select_num;

    public int userId;

    public PartObject(){
    }

    /**
     * The type argument and the JSON "type" key are both kept, in lessonType and type
     * respectively.
     */
    public PartObject(JSONObject jsonObject, int unitid, int lesson_id, String type, String parent_name){
        // partId must be assigned before the counter lookup further down, because that query
        // filters on it.
        this.partId = jsonObject.optInt("id");
        this.name = jsonObject.optString("name","");
        this.accuracy = jsonObject.optDouble("accuracy",0);
        this.completion_rate = jsonObject.optDouble("completion_rate",0);
        this.scores = jsonObject.optInt("scores",0);
        this.partLock = jsonObject.optInt("partLock",0);
        this.testLock = jsonObject.optInt("testLock",0);
        this.description = jsonObject.optString("description","");
        this.picture_url = jsonObject.optString("picture_url","");
        this.zip_url = jsonObject.optString("zip_url","");
        this.type = jsonObject.optString("type","");
        this.tips = jsonObject.optString("tips","");
        this.background_url = jsonObject.optString("background_url","");
        this.tag_type = jsonObject.optString("tag_type","");
        this.tag_name = jsonObject.optString("tag_name","");
        this.sr_category = jsonObject.optString("sr_category","");

        this.lessonId = lesson_id;
        this.unitId = unitid;

        this.lessonType = type;
        this.parent_name = parent_name;
        // Queries the database on the calling thread. If the stored maximum for this part and user
        // is 2, this object gets 3. Nothing is saved at this point, so two objects built before
        // either is saved receive the same number.
        this.mt_select_num = getMt_select_numFromDB() + 1;
        this.userId = WeApplication.currentUser.getUser_id();
    }

    /**
     * Returns the highest mt_select_num among the current user's rows for this part, read through
     * LitePal's max aggregate.
     */
    public int getMt_select_numFromDB(){
        return DataSupport.where("partId = ? and userId = ?",""+this.partId,""+WeApplication.currentUser.getUser_id()).max(PartObject.class,"mt_select_num",int.class);
    }

    /**
     * On a new thread, deletes all of the current user's rows for lesson_id, then saves each part.
     * An item finds an existing row and updates it instead of inserting only if its lessonId
     * differs from lesson_id or it repeats an earlier item's part.
     */
    public static void savePartObjectList(final List<PartObject> partObjects,final String lesson_id){
        new Thread(new Runnable() {
            @Override
            public void run() {

                DataSupport.deleteAll(PartObject.class, "lessonId = ? and userId = ?", lesson_id , ""+WeApplication.currentUser.getUser_id());
                for(PartObject partObject:partObjects) {
                    //判断数据在本地是否存在
                    if (!DataSupport.isExist(PartObject.class, "partId = ? and userId = ? and lessonId = ?", ""+partObject.getPartId(), ""+partObject.userId , ""+partObject.lessonId)) {
                        // An exception from saveThrows ends the thread and leaves the later parts
                        // unsaved.
                        partObject.saveThrows();
                        Logger.log("PartObject", "save:" + partObject.name + ",id:" + partObject.partId + ",userid:" + partObject.userId);
                    }else {

                        partObject.updateAll("partId = ? and userId = ? and lessonId = ?", ""+partObject.partId,""+partObject.userId,""+partObject.lessonId);
                        Logger.log("PartObject", "savePartObject exist:" + partObject.name + ",partId:" + partObject.partId + ",userid:" + partObject.userId);
                    }
                }

            }
        }).start();
    }

    /**
     * Matches on partId and userId only, so an update reaches the user's rows for that part in
     * every lesson.
     */
    public static void savePartObject( final PartObject partObject){
        new Thread(new Runnable() {
            @Override
            public void run() {

                //判断数据在本地是否存在,存在则进行更新，不存在则保存
                if(!DataSupport.isExist(PartObject.class,"partId = ? and userId = ?", ""+partObject.getPartId() , ""+partObject.userId)) {
                    partObject.saveThrows();
                    Logger.log("PartObject", "save:" + partObject.name + ",id:" + partObject.partId + ",userid:" + partObject.userId);
                }else {
                    partObject.updateAll("partId = ? and userId = ?", ""+partObject.partId , ""+partObject.userId);
                    Logger.log("PartObject", "savePartObject exist:" + partObject.name + ",partId:" + partObject.partId + ",userid:" + partObject.userId);
                }


            }
        }).start();
    }

    /**
     * Synchronous, so rows from a list save that is still running on its thread may be missing
     * from the result.
     */
    public static List<PartObject> getPartsWithLessonId(int lessonId){
        return DataSupport.where("lessonId = ? and userId = ?",""+lessonId , ""+WeApplication.currentUser.getUser_id())
                .order("partId asc").find(PartObject.class) ;
    }

    /**
     * Sums the user's scores and the correct scores over every stored part of the unit whose
     * lessonType is not "test", then divides the first sum by the second. For two parts scoring 6
     * of 10 and 4 of 10, the result is 10 / 20 = 0.5. When the user's total is 0 or less, the
     * method returns 0 without dividing.
     */
    public static float getUnitAccuracyWithUnitId(String unit_id){

        List<PartObject> parts = DataSupport.where("unitId = ? and lessonType != ? and userId = ?",unit_id, "test", ""+WeApplication.currentUser.getUser_id())
                .find(PartObject.class) ;
        float my_score = 0;
        int score = 0;
        for(int i = 0;i < parts.size();i++){
            PartObject partObject = parts.get(i);
            float my = ContentEventInfo.getMyScoreWithPartId(""+partObject.getPartId());
            int s = ContentEventInfo.getCorrectScoreWithPartId(""+partObject.getPartId());
            my_score = my_score + my;
            score = score + s;
        }

        Logger.log("PartInfo","my_score:" + my_score +",score:" + score + ",unit_id:" + unit_id);
        float accuracy =  my_score > 0 ? my_score/score : 0;
        return  accuracy;
    }

    /**
     * Computes the same ratio as the unit version, but over every stored part of the lesson with
     * no lessonType filter, so test parts are included.
     */
    public static float getLessonAccuracyWithLessonId(String lesson_id){

        List<PartObject> parts = DataSupport.where("lessonId = ? and userId = ?",lesson_id, ""+WeApplication.currentUser.getUser_id())
                .find(PartObject.class) ;
        float my_score = 0;
        int score = 0;
        for(int i = 0;i < parts.size();i++){
            PartObject partObject = parts.get(i);

            float my = ContentEventInfo.getMyScoreWithPartId(""+partObject.getPartId());
            int s = ContentEventInfo.getCorrectScoreWithPartId(""+partObject.getPartId());
            my_score = my_score + my;
            score = score + s;
        }


        Logger.log("PartInfo","my_score:" + my_score +",score:" + score + ",lesson_id:" + lesson_id);
        float accuracy =  my_score > 0 ? my_score/score : 0;
        return  accuracy;
    }

    /**
     * Adds the user's scores over the unit's parts whose lessonType is "test". Each score is cut
     * to an int before adding, so 2.7 and 3.6 give 5, not 6.
     */
    public static int getUnitMTScoreWithUnitId(String unit_id){

        List<PartObject> parts = DataSupport.where("unitId = ? and lessonType = ? and userId = ?",unit_id, "test", ""+WeApplication.currentUser.getUser_id())
                .find(PartObject.class) ;

        int score = 0;
        for(int i = 0;i < parts.size();i++){
            PartObject partObject = parts.get(i);
            float my = ContentEventInfo.getMyScoreWithPartId(""+partObject.getPartId());

            score = score + (int)my;
        }

        Logger.log("PartInfo","mt score:" + score + ",unit_id:" + unit_id);
        return  score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getPartLock() {
        return partLock;
    }

    public void setPartLock(int partLock) {
        this.partLock = partLock;
    }

    public int getTestLock() {
        return testLock;
    }

    public void setTestLock(int testLock) {
        this.testLock = testLock;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getZip_url() {
        return zip_url;
    }

    public void setZip_url(String zip_url) {
        this.zip_url = zip_url;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public String getLessonType() {
        return lessonType;
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public int getMt_select_num() {
        return mt_select_num;
    }

    public void setMt_select_num(int mt_select_num) {
        this.mt_select_num = mt_select_num;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getSr_category() {
        return sr_category;
    }

    public void setSr_category(String sr_category) {
        this.sr_category = sr_category;
    }
}
