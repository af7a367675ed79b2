/*
 * Builds one learning event from a JSON object, reading each field with a default and joining
 * media and picture file names onto basePath. Nested sections are first classified with
 * Global.getJsonType and then turned into the inner AnswerOption, ItemOption and LearnItem types
 * or into WeGoSubEventObejct instances. Each nested section has its own try/catch that only logs.
 * A malformed section therefore leaves its field null, empty or partly filled while later sections
 * still parse. Entries of multipleChoicesList are built recursively as further events and take the
 * parent's media, type and key. currentChildIndex is the cursor into childEvents and setChildType
 * resets it.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.consts.AppConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * The nested option classes are non-static inner classes, so each instance keeps a reference to
 * its enclosing event; serializing one of them serializes that event as well.
 */
public class WeGoLearnEventObject extends DataSupport implements Serializable {
    /**
     * Not assigned by the JSON constructor.
     */
    public int id;
    public String num;
    public String type;
    public String answer;
    /**
     * Defaults to "" rather than null, so a missing file name stays empty; multiple-choice
     * children test for that emptiness to inherit the parent's file.
     */
    public String media_filename = "";
    public String media_type;
    /**
     * Same empty-string default as media_filename, which lets a child event inherit the parent
     * picture.
     */
    public String picture = "";
    public String text;
    public String left_head_portrait;
    public String right_head_portrait;
    public String role;
    public List<String> pictures;
    public List<AnswerOption> answers;

    /**
     * Milliseconds from the "timeRange" value; both stay 0 when the range cannot be split into two
     * parts.
     */
    public int start_time;
    public int stop_time;
    public int scores;
    public int index;
    public String key;
    public int content_id;
    public String content_en;
    public String content_zh;
    public String speech_keywords;
    public String name;
    public String avatar;
    public String system_key;
    /**
     * Not set by the JSON constructor; it keeps 0 until other code assigns it.
     */
    public float total_score = 0;

    /**
     * Leaves every collection null, unlike the JSON constructor, which always creates clickEvents,
     * selectEvents, childEvents and multipleChoicesList.
     */
    public WeGoLearnEventObject() {
    }

    /**
     * These stay null unless the JSON holds the matching key as an object.
     */
    public Map<String, ItemOption> items_1;
    public Map<String, ItemOption> items_2;
    public Map<String, ItemOption> items_3;
    public List<LearnItem> items;
    public Map<String, WeGoSubEventObejct> clickEvents; // 点击事件
    public Map<String, WeGoSubEventObejct> selectEvents; // 选择事件
    public List<WeGoSubEventObejct> childEvents; // 子事件们
    /**
     * -1 means no child event is current yet.
     */
    public int currentChildIndex = -1;
    public List<WeGoLearnEventObject> multipleChoicesList; // 多选事件
    /**
     * 多选题，parent的相关属性设置给子事件,以下字段
     */
    public String parent_media_filename; // 媒体文件
    /**
     * Filled only on events built from a parent's multipleChoicesList; on a top-level event these
     * stay null or 0.
     */
    public int parent_start_time;
    public String parent_media_type;

    public WeGoLearnEventObject(JSONObject json, String basePath) {
        // The collections are created first, so they are non-null even when their section is
        // missing or fails to parse.
        this.clickEvents = new HashMap<>();
        this.selectEvents = new HashMap<>();
        this.childEvents = new ArrayList<>();
        this.multipleChoicesList = new ArrayList<>();
        this.start_time = 0;
        this.stop_time = 0;


        this.num = json.optString("num", "");
        this.type = json.optString("type", "");

        // For "vocabulary_quiz_sentence_sr" this value may be replaced later by the answer of a
        // correct item.
        this.answer = Global.removeLineBreaks(json.optString("answer", ""));

        String filename = "";
        // "filename" wins whenever the key exists, even if empty:
        // {"filename":"","media_filename":"a.mp3"} leaves media_filename as "".
        if (json.has("filename")) {
            filename = json.optString("filename", "");
        } else {
            filename = json.optString("media_filename", "");
        }
        // With basePath "/data/lesson" and "a.mp3" the result is "/data/lesson/a.mp3"; an empty
        // name keeps "".
        if (filename.length() > 0) {
            this.media_filename = basePath + "/" + filename;
        }
        // This type always gets media type "mouth", whatever the JSON says.
        if (this.type.equalsIgnoreCase("look_listen_record")) {
            this.media_type = "mouth";
        } else {
            this.media_type = json.optString("media_type", "");
        }
        String pictureFilename = json.optString("picture", "");
        if (pictureFilename.length() > 0) {
            this.picture = basePath + "/" + pictureFilename;
        }
        this.role = json.optString("role");


        this.key = json.optString("key", "");

        this.content_id = json.optInt("content_id", 0);
        this.content_en = json.optString("content_en", "");
        this.content_zh = json.optString("content_zh", "");
        this.speech_keywords = json.optString("speech_keywords", "");
        this.name = json.optString("name", "");
        // Unlike picture, avatar is always prefixed, so a missing avatar becomes basePath followed
        // by "/".
        this.avatar = basePath + "/" + json.optString("avatar", "");
        this.system_key = json.optString("system_key", "");

        String timeRange = json.optString("timeRange", "");
        // Exactly one dash is needed: "" yields one part, and "a-" also yields one part because
        // split drops trailing empty strings, so both times stay 0. Spaces are not stripped here,
        // unlike in LearnItem.
        String[] timeArray = timeRange.split("-");
        if (timeArray.length == 2) {
            this.start_time = Global.parseTimeToMillis(timeArray[0]);
            this.stop_time = Global.parseTimeToMillis(timeArray[1]);
        }

        // Defaults to 0 when absent.
        this.scores = json.optInt("scores");

        if (json.has("text")) {
            try {
                // The raw value is read as a string and classified; an object form such as
                // {"text":"..."} gives its inner "text", while a plain string is used directly.
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("text"))) {
                    JSONObject data = json.getJSONObject("text");
                    if (data != null) {
                        this.text = Global.removeLineBreaks(data.optString("text", ""));
                    }
                } else { // 是文本,不是json
                    this.text = Global.removeLineBreaks(json.optString("text", ""));
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("role_pictures")) {
            try {
                // Only the object form is read; otherwise the portraits stay null. A missing
                // sub-key still yields basePath followed by "/".
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("role_pictures"))) {
                    JSONObject data = json.getJSONObject("role_pictures");
                    if (data != null) {
                        this.left_head_portrait = basePath + "/" + data.optString("left_head_portrait", "");
                        this.right_head_portrait = basePath + "/" + data.optString("right_head_portrait", "");
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("pictures")) {
            try {
                // Only an array is accepted; each entry is prefixed with basePath. An exception in
                // the loop leaves the entries added so far.
                if (Global.JSON_TYPE.JSON_TYPE_ARRAY == Global.getJsonType(json.getString("pictures"))) {
                    JSONArray data = json.getJSONArray("pictures");
                    if (data != null) {
                        this.pictures = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            String item = basePath + "/" + data.getString(i);
                            this.pictures.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("answers")) {
            try {
                Global.JSON_TYPE type = Global.getJsonType(json.getString("answers"));
                // Array form: each element becomes an AnswerOption reading type, text and
                // isCorrect.
                if (Global.JSON_TYPE.JSON_TYPE_ARRAY == type) {
                    JSONArray data = json.getJSONArray("answers");
                    if (data != null) {
                        this.answers = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            AnswerOption answerOption = new AnswerOption(item);
                            this.answers.add(answerOption);
                        }
                    }
                } else if (Global.JSON_TYPE.JSON_TYPE_OBJECT == type) {
                    JSONObject item = json.getJSONObject("answers");
                    if (item != null) {
                        this.answers = new ArrayList<>();
                        AnswerOption answerOption = new AnswerOption();
                        answerOption.text = item.optString("text");
                        this.answers.add(answerOption);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("items_1")) {
            try {
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("items_1"))) {
                    JSONObject data = json.getJSONObject("items_1");
                    // The map is created before the loop, so an empty JSON object yields an empty
                    // map rather than null. HashMap iteration order need not match the JSON order.
                    this.items_1 = new HashMap<>();
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject item = data.getJSONObject(key);
                            ItemOption itemOption = new ItemOption(item, basePath);
                            this.items_1.put(key, itemOption);
                        }
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("items_2")) {
            try {
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("items_2"))) {
                    JSONObject data = json.getJSONObject("items_2");
                    // Same parsing as items_1: keyed by JSON key, each value built as an
                    // ItemOption.
                    this.items_2 = new HashMap<>();
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject item = data.getJSONObject(key);
                            ItemOption itemOption = new ItemOption(item, basePath);
                            this.items_2.put(key, itemOption);
                        }
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("items_3")) {
            try {
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("items_3"))) {
                    JSONObject data = json.getJSONObject("items_3");
                    // Same parsing as items_1 and items_2.
                    this.items_3 = new HashMap<>();
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject item = data.getJSONObject(key);
                            ItemOption itemOption = new ItemOption(item, basePath);
                            this.items_3.put(key, itemOption);
                        }
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("items")) {
            try {
                // getJSONArray throws if "items" is not an array; the catch then leaves items
                // null.
                JSONArray data = json.getJSONArray("items");
                if (data != null) {
                    List<LearnItem> tempItems = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        LearnItem learnItem = new LearnItem(item, basePath);
                        // index records the position in the JSON array before any shuffling, so
                        // the original order can still be recovered.
                        learnItem.index = i;

                        if (this.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) { // 对话 题目
                            // The last item marked correct wins; LearnItem defaults correct to
                            // true, so with no "isCorrect" flags the last item supplies the
                            // answer.
                            if (learnItem.correct) {
                                this.answer = learnItem.answer;
                            }
                        }

                        tempItems.add(learnItem);
                    }

                    // 选择物品,分组, 不需要打乱顺序
                    if (this.type.equalsIgnoreCase("primary_garbage_bin_classification")
                            || this.type.equalsIgnoreCase("primary_task_school_bag")
                            || this.type.equalsIgnoreCase("primary_task_writing_case")
                            || this.type.equalsIgnoreCase("primary_pet_shop")
                            || this.type.equalsIgnoreCase("primary_feed_an_animal")
                            || this.type.equalsIgnoreCase("primary_task_sort")
                            || this.type.equalsIgnoreCase("primary_listen_and_match")
                            || this.type.equalsIgnoreCase("vocabulary_listening")) {
                        // The listed types keep the JSON order.
                        this.items = tempItems;
                    } else { // 其余选项,打乱顺序
                        // Every other type goes through Global.shuffle before being stored.
                        this.items = Global.shuffle(tempItems);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("clickEvents")) {
            try {
                Global.JSON_TYPE type = Global.getJsonType(json.getString("clickEvents"));
                // Object form: keyed by the JSON key, and entries whose value is not an object are
                // skipped.
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == type) {
                    JSONObject data = json.getJSONObject("clickEvents");
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(data.getString(key))) {
                                JSONObject item = data.getJSONObject(key);
                                WeGoSubEventObejct subEventObejct = new WeGoSubEventObejct(item, basePath);
                                this.clickEvents.put(key, subEventObejct);
                            }
                        }
                    }
                } else if (Global.JSON_TYPE.JSON_TYPE_ARRAY == type) {
                    JSONArray data = json.getJSONArray("clickEvents");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        WeGoSubEventObejct subEventObejct = new WeGoSubEventObejct(item, basePath);
                        this.clickEvents.put(subEventObejct.select_sort, subEventObejct);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("selectEvents")) {
            try {
                if (Global.JSON_TYPE.JSON_TYPE_OBJECT == Global.getJsonType(json.getString("selectEvents"))) {
                    JSONObject data = json.getJSONObject("selectEvents");
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            JSONObject item = data.getJSONObject(key);
                            WeGoSubEventObejct subEventObejct = new WeGoSubEventObejct(item, basePath);
                            // Entries without a positive time span are dropped, e.g. start 5000
                            // and stop 5000.
                            if (subEventObejct.start_time >= subEventObejct.stop_time) {
                                continue;
                            }
                            this.selectEvents.put(key, subEventObejct);
                        }
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("childEvents")) {
            try {
                // The JSON order is kept; currentChildIndex points into this list.
                JSONArray data = json.getJSONArray("childEvents");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        WeGoSubEventObejct subEventObejct = new WeGoSubEventObejct(item, basePath);
                        this.childEvents.add(subEventObejct);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }

        if (json.has("multipleChoicesList")) {
            try {
                JSONArray data = json.getJSONArray("multipleChoicesList");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // Each choice is parsed recursively with the same basePath, so nested
                        // choices are handled the same way.
                        WeGoLearnEventObject learnEventObject = new WeGoLearnEventObject(item, basePath);
                        // These three parent fields, plus type and key, are always copied from the
                        // parent, overriding the child's own type and key.
                        learnEventObject.parent_media_filename = this.media_filename;
                        learnEventObject.parent_start_time = this.start_time;
                        learnEventObject.parent_media_type = this.media_type;
                        learnEventObject.type = this.type;     //多选题
                        learnEventObject.key = this.key;
                        //多选事件的picture默认为父事件的picture
                        if (learnEventObject.picture == null || learnEventObject.picture.length() == 0) {
                            learnEventObject.picture = picture;
                        }
                        //多选事件的media_type默认为父事件的media_type
                        if (learnEventObject.media_type == null || learnEventObject.media_type.length() == 0) {
                            learnEventObject.media_type = media_type;
                        }
                        //多选事件的media_filename默认为父事件的media_filename
                        if (learnEventObject.media_filename == null || learnEventObject.media_filename.length() == 0) {
                            learnEventObject.media_filename = media_filename;
                        }
                        this.multipleChoicesList.add(learnEventObject);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
    }

    /**
     * The type argument is neither stored nor read; the only effect is the reset of the child
     * cursor.
     */
    public void setChildType(AppConstant.WeGoEventChildType type) {
        //将childevent下标置为-1,从头开始循环子事件
        this.currentChildIndex = -1;
    }

    /**
     * 答案Option
     */
    public class AnswerOption implements Serializable {
        public String type;
        public String text;
        public boolean correct;

        /**
         * isCorrect defaults to false when absent.
         */
        public AnswerOption(JSONObject json) {
            this.type = json.optString("type", "");
            this.text = Global.removeLineBreaks(json.optString("text", ""));
            this.correct = json.optBoolean("isCorrect", false);
        }

        /**
         * Used for the single-object answers form, which fills only text.
         */
        public AnswerOption() {

        }
    }

    /**
     * 选项Option
     */
    public class ItemOption implements Serializable {
        public String type;
        public String text;
        public boolean correct;
        public Map<String, WeGoSubEventObejct> clickEvents; // 点击事件

        /**
         * isCorrect defaults to false here, unlike LearnItem.
         */
        public ItemOption(JSONObject json, String basePath) {
            this.type = json.optString("type", "");
            this.text = Global.removeLineBreaks(json.optString("text", ""));
            this.correct = json.optBoolean("isCorrect", false);
            if (json.has("clickEvents")) {
                try {
                    // The map is created only when the key exists; if "clickEvents" is not an
                    // object, getJSONObject throws and the map stays empty.
                    this.clickEvents = new HashMap<>();
                    JSONObject data = json.getJSONObject("clickEvents");
                    if (data != null) {
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            JSONObject item = data.getJSONObject(key);
                            WeGoSubEventObejct subEventObejct = new WeGoSubEventObejct(item, basePath);
                            this.clickEvents.put(key, subEventObejct);
                        }
                    }
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * One entry of the "items" list; index is assigned by the enclosing constructor, not read from
     * JSON.
     */
    public class LearnItem implements Serializable {
        public String answer;
        public String text;
        public String item;
        public String type;
        public String media_type;
        public String media_filename;
        public String picture = "";
        public String picture_origin = "";
        public boolean correct;
        public int start_time;
        public int stop_time;
        public int index;

        public LearnItem(JSONObject json, String basePath) {
            this.answer = Global.removeLineBreaks(json.optString("answer", ""));
            this.text = Global.removeLineBreaks(json.optString("text", ""));
            this.item = Global.removeLineBreaks(json.optString("item", ""));
            // When "item" is missing or empty, the text is used instead.
            if (this.item.length() == 0) {
                this.item = this.text;
            }

            this.type = json.optString("type", "");
            this.media_type = json.optString("media_type", "");
            // Always prefixed, so a missing name gives basePath followed by "/", not "".
            this.media_filename = basePath + "/" + json.optString("media_filename", "");
            // Defaults to true, so items without "isCorrect" count as correct.
            this.correct = json.optBoolean("isCorrect", true);

            String timeRange = json.optString("timeRange", "");
            // Spaces are removed first, so "a - b" still splits into two parts.
            timeRange = timeRange.replaceAll(" ", "");

            String[] timeArray = timeRange.split("-");
            if (timeArray.length == 2) {
                this.start_time = Global.parseTimeToMillis(timeArray[0]);
                this.stop_time = Global.parseTimeToMillis(timeArray[1]);
            }

            String pictureFilename = json.optString("picture", "");
            // Prefixed only when non-empty; otherwise picture keeps "".
            if (pictureFilename.length() > 0) {
                this.picture = basePath + "/" + pictureFilename;
            }

            String pictureOriginFilename = json.optString("picture_origin", "");
            // Same rule as picture: an empty name leaves "".
            if (pictureOriginFilename.length() > 0) {
                this.picture_origin = basePath + "/" + pictureOriginFilename;
            }
        }
    }
}
