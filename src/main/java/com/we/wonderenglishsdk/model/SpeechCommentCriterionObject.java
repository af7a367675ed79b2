/*
 * Parses a speech evaluation JSON into two optional groups, "speech" and "text", each holding
 * "content" and "performance" lists of comment items. Parsing is lenient: errors are passed to
 * Global.logException instead of being thrown, which can leave a group null or a list partly
 * filled.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechCommentCriterionObject implements Serializable{

    /**
     * Null when the JSON has no "speech" key or that value could not be parsed; textCriterion
     * follows the same rule for "text".
     */
    public CriterionGroup speechCriterion;
    public CriterionGroup textCriterion;

    public SpeechCommentCriterionObject(JSONObject jsonObject){

        if (jsonObject.has("speech")) {
            try {
                // optJSONObject gives null for a non-object value; the group constructor then
                // throws on it, the exception is logged and the field stays null.
                JSONObject speechJson = jsonObject.optJSONObject("speech");
                this.speechCriterion = new CriterionGroup(speechJson);
            } catch (Exception e) {
                Global.logException(e);
            }

        }
        if (jsonObject.has("text")) {
            try {
                JSONObject textJson = jsonObject.optJSONObject("text");
                this.textCriterion = new CriterionGroup(textJson);
            } catch (Exception e) {
                Global.logException(e);
            }

        }
    }

    /**
     * Non-static inner class, so each instance is tied to the enclosing object that created it.
     */
    public class CriterionGroup implements Serializable{
        public List<CommentItem> content = new ArrayList<>();
        public List<CommentItem> performance = new ArrayList<>();

        /**
         * Both lists start empty and stay empty when their key is missing. If one element is not
         * an object, the items before it are kept and the rest of that array is dropped, while the
         * other array is still read.
         */
        public CriterionGroup(JSONObject json){
            if (json.has("content")) {
                try {
                    JSONArray jsonArray = json.getJSONArray("content");
                    if (null != jsonArray) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CommentItem commentItem = new CommentItem(jsonObject);
                            this.content.add(commentItem);
                        }
                    }
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
            if (json.has("performance")) {
                try {
                    JSONArray jsonArray = json.getJSONArray("performance");
                    if (null != jsonArray) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CommentItem commentItem = new CommentItem(jsonObject);
                            this.performance.add(commentItem);
                        }
                    }
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    public class CommentItem implements Serializable {

        public int id;
        public String body;
        public String commentType;
        public String category;
        public int score;

        /**
         * Absent keys give 0 for numbers and an empty string for text.
         */
        public CommentItem(JSONObject json){
            this.id = json.optInt("id");
            this.body = json.optString("body");
            this.commentType = json.optString("comment_type");
            this.category = json.optString("category");
            this.score = json.optInt("score");
        }
    }
}
