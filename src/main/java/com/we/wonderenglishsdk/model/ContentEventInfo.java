/*
 * Stores per-content answer records in a local LitePal table, tagged by user, lesson, part and a
 * group number that batches related records. Static helpers find or create a per-part summary row
 * (contentId 0), insert or update answer rows keyed by content, user and group, and compute a
 * part's accuracy from its highest group. The accuracy is achieved score divided by full score.
 * New group numbers come from getMaxGroupId, which combines the table with a per-user marker in
 * shared preferences. Deleting a group runs on its own thread.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.SharedPrefs;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ContentEventInfo extends DataSupport {
    /**
     * LitePal treats this as the row's primary key and fills it in when a new object is saved.
     */
    private int id;
    private int contentId;
    private int groupId;
    private int lessonId;
    private int userId;
    private int partId;
    private String myAnswer;
    private int score;
    private float myScore;
    private long answerTime;
    private long time;
    private int repeatCount;
    private int abcCount;
    private int micCount;
    private int headCount;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getScore() {
        return score;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getMyScore() {
        return myScore;
    }

    public void setMyScore(float myScore) {
        this.myScore = myScore;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getAbcCount() {
        return abcCount;
    }

    public void setAbcCount(int abcCount) {
        this.abcCount = abcCount;
    }

    public int getMicCount() {
        return micCount;
    }

    public void setMicCount(int micCount) {
        this.micCount = micCount;
    }

    public int getHeadCount() {
        return headCount;
    }

    public void setHeadCount(int headCount) {
        this.headCount = headCount;
    }

    /**
     * Maximum over every row, across all users and parts, and at least the current user's synced
     * marker: a sync deletes the groups it uploads, and a new group must come after them.
     */
    public static int getMaxGroupId() {
        // The marker is stored per user under "<userId>_groupid" and defaults to 0. With a table
        // maximum of 4 and a marker of 7, the result is 7.
        int synced = SharedPrefs.getInt2(WeApplication.getInstance().getApplicationContext(), WeApplication.currentUser.getUser_id() + "_groupid", 0);
        return Math.max(DataSupport.max(ContentEventInfo.class, "groupId", int.class), synced);
    }

    public static ContentEventInfo getOtherData(int partId, int groupId) {
        ContentEventInfo contentEvent = null;
        // Rows with contentId 0 act as the per-part summary for a group. If none exists for the
        // current user, one is created and saved, so a second call with the same part and group
        // finds it.
        if (DataSupport.isExist(ContentEventInfo.class, "contentId = ? and userId = ? and partId = ? and groupId = ?", "0", "" + WeApplication.currentUser.getUser_id(), "" + partId, "" + groupId)) {

            // This fetch filters by part and by group. The returned row is the first match
            // from this group of this part.
            List<ContentEventInfo> contentEventInfoList = DataSupport.where("contentId = ? and userId = ? and partId = ? and groupId = ?", "0", "" + WeApplication.currentUser.getUser_id(), "" + partId, "" + groupId).find(ContentEventInfo.class);
            // isExist and find are separate queries. If the rows disappear between them, for
            // example through deleteContentInfoWithGroupId's thread, the list is empty and the
            // method returns null.
            if (contentEventInfoList.size() > 0) {
                contentEvent = contentEventInfoList.get(0);
            }

        } else {
            contentEvent = new ContentEventInfo();
            contentEvent.setGroupId(groupId);
            contentEvent.setContentId(0);
            contentEvent.setPartId(partId);
            contentEvent.setUserId(WeApplication.currentUser.getUser_id());
            contentEvent.save();
        }
        return contentEvent;
    }

    public static void saveContentInfo(ContentEventInfo contentEventInfo) {
        // Matching uses only contentId, userId and groupId; the incoming object's partId and
        // lessonId are not compared.
        if (DataSupport.isExist(ContentEventInfo.class, "contentId = ? and userId = ? and groupId = ?", "" + contentEventInfo.getContentId(), "" + contentEventInfo.getUserId(), "" + contentEventInfo.getGroupId())) {

            List<ContentEventInfo> contentEventInfoList = DataSupport.where("contentId = ? and userId = ? and groupId = ?", "" + contentEventInfo.getContentId(), "" + contentEventInfo.getUserId(), "" + contentEventInfo.getGroupId()).find(ContentEventInfo.class);
            if (contentEventInfoList.size() > 0) {
                ContentEventInfo contentEvent = contentEventInfoList.get(0);
                // On update, only the answer, myScore and answer time are copied onto the stored
                // row. The incoming score and the repeat, abc, mic and head counts are not
                // written.
                contentEvent.setMyAnswer(contentEventInfo.getMyAnswer());
                contentEvent.setMyScore(contentEventInfo.getMyScore());
                contentEvent.setAnswerTime(contentEventInfo.getAnswerTime());
                contentEvent.save();
                Logger.log("ContentEventInfo", "exist:" + contentEventInfo.getContentId() + ",id:" + contentEvent.getId() + ",Date:" + contentEventInfo.getAnswerTime());
            }


        } else {
            // A new record is saved with all its fields. The log then prints the id LitePal has
            // just assigned to it.
            contentEventInfo.save();
            Logger.log("ContentEventInfo", "save:" + contentEventInfo.getContentId() + ",id:" + contentEventInfo.getId());
        }
    }


    public static int getMaxGroupIdWithPartId(String partId) {
        // This maximum is taken over every user's rows for the part, not only the current user's.
        return DataSupport.where("partId = ?", partId).max(ContentEventInfo.class, "groupId", int.class);
    }

    public static float getMyScoreWithPartId(String partId) {
        // Sums myScore over the current user's rows in that highest group. The contentId 0 summary
        // row also matches these filters and adds its myScore.
        return DataSupport.where("partId = ? and userId = ? and groupId = ?", partId, WeApplication.currentUser.getUser_id() + "", getMaxGroupIdWithPartId(partId) + "").sum(ContentEventInfo.class, "myScore", float.class);
    }

    public static int getCorrectScoreWithPartId(String partId) {
        return DataSupport.where("partId = ? and userId = ? and groupId = ?", partId, WeApplication.currentUser.getUser_id() + "", getMaxGroupIdWithPartId(partId) + "").sum(ContentEventInfo.class, "score", int.class);
    }

    public static float getPartAccuracyWithPartId(String partId) {
        float my_score = getMyScoreWithPartId(partId);
        int score = getCorrectScoreWithPartId(partId);
        Logger.log("ContentEventInfo", "my_score:" + my_score + ",score:" + score + ",part_id:" + partId);
        // Achieved over full score. For example, 7.5 achieved out of 10 gives 0.75. A full score
        // of 0, including when no rows match, returns 0 instead of dividing.
        return score > 0 ? my_score / score : 0;
    }

    public static List<ContentEventInfo> getContentWithGroupId(int groupId) {
        // Filters by group only, so rows of every user and part that share the group number are
        // returned.
        return DataSupport.where("groupId = ?", "" + groupId).find(ContentEventInfo.class);
    }

    public static void deleteContentInfoWithGroupId(final int groupId) {
        // Returns before the delete runs. Rows of the group may still be readable immediately
        // after the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataSupport.deleteAll(ContentEventInfo.class, "groupId = ?", "" + groupId);
            }
        }).start();
    }
}
