/*
 * Parses one step of a lesson from its JSON description into public fields that callers read
 * directly. The main constructor reads the common keys, then branches on the shape of "timeRange"
 * and "text" and on the event type to fill timing, text, fill-in slots, order items or choice
 * options. Yes/No branches and multiple-choice lists are parsed recursively into further
 * LearnEventObject instances that share the same segment path. Each block catches and logs its own
 * exception, so a malformed part leaves its fields partly filled while the later parts still
 * parse.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearnEventObject
{
    /**
     * A text item with its own media clip and time range, built when an event's "text" value is an
     * object.
     */
    public class TextMedia
    {
        public int startTime;
        public int stopTime;
        public String mediaPath;
        public String text;
        public String answer;
        public String type;

        /**
         * mediaPath joins segmentPath and the file name with "/", e.g. "seg1" and "a.mp3" give
         * "seg1/a.mp3"; a missing name leaves a trailing slash.
         */
        public TextMedia(JSONObject jsonObject, String segmentPath)
        {
            text = Global.removeLineBreaks(jsonObject.optString("text", ""));
            type = jsonObject.optString("type", "");
            mediaPath = segmentPath + "/" + jsonObject.optString("media_filename", "");

            String timeRange = jsonObject.optString("timeRange", "");
            // Only a value with exactly one "-" sets the times; an empty or differently shaped
            // range leaves both at 0.
            String[] time = timeRange.split("-");
            if (time != null && time.length == 2)
            {
                startTime = Global.parseTimeToMillis(time[0]);
                stopTime = Global.parseTimeToMillis(time[1]);
            }
        }
    }
    /**
     * One answer option; selected starts false, and index and type are filled in by the event
     * constructor after building it.
     */
    public class ChoiceOption
    {
        public String item;
        public boolean correct;
        public boolean selected;
        public String answer;
        public String type;
        public int index;

        public ChoiceOption()
        {
            item = "";
            correct = false;
            selected = false;
            type = "";
            index = 0;
        }

        /**
         * Reads "item", "isCorrect" and "answer", stripping line breaks from both text values.
         */
        public ChoiceOption(JSONObject jsonObject)
        {
            item = Global.removeLineBreaks(jsonObject.optString("item", ""));
            correct = jsonObject.optBoolean("isCorrect", false);
            answer = Global.removeLineBreaks(jsonObject.optString("answer", ""));
            selected = false;
            type = "";
            index = 0;
        }
    }

    /**
     * An item to place or put in order; index starts at -1, and the position and size fields are
     * left at 0 here.
     */
    public class OrderItem
    {
        public int index;
        public String item;
        public float posX;
        public float posY;
        public float sizeX;
        public float sizeY;
        public boolean correct;

        public OrderItem()
        {
            index = -1;
            item = "";
            correct = false;
        }

        public OrderItem(JSONObject jsonObject)
        {
            index = -1;
            item = Global.removeLineBreaks(jsonObject.optString("item", ""));
            correct = jsonObject.optBoolean("isCorrect", false);
        }
    }
    /**
     * TEXT slots hold fixed words; IN slots are the blanks written as "_" in the source text.
     */
    public enum FILLIN_TYPE
    {
        FILLIN_TYPE_TEXT, FILLIN_TYPE_IN,
    }

    /**
     * One word or blank of a fill_in sentence; position starts at -1 and the geometry fields are
     * not set here.
     */
    public class FillInSlot
    {
        public FILLIN_TYPE type;
        public String text;
        public String hint;
        public int position;
        public float left;
        public float top;
        public float width;
        public float height;

        public FillInSlot()
        {
            type = FILLIN_TYPE.FILLIN_TYPE_TEXT;
            text = "";
            hint = "";
            position = -1;
        }
    }
    public int number;
    public String type;
    public int contentId;
    public String mediaType;
    public String mediaPath;
    public int scores;
    public int startTime;
    public int stopTime;
    /**
     * Set only when "timeRange" is an array; startTime and stopTime then stay 0.
     */
    public List<String> timeRanges;
    public String text;
    /**
     * Set when "text" is an array for any type other than sr_readings.
     */
    public List<String> textList;
    public float scale = 0.0f;
    public TextMedia textBlock;
    public List<OrderItem> orderItems;                   // For fill_in, sr_conjunction_clause, click_ordering, sr_ordering
    public List<FillInSlot> fillInSlots;                 // For fill_in
    public String answer;
    public boolean displayKeywords;
    public String content;
    public String picturePath;
    public List<ChoiceOption> options;
    /**
     * Sub-events keyed "Yes" or "No", parsed from selectEvents.
     */
    public Map<String,LearnEventObject> branches;
    /**
     * Filled from multipleChoicesList for the multipleChoices and MTmultipleChoices types only;
     * null otherwise.
     */
    public List<LearnEventObject> multipleChoices;

    /**
     * Leaves every field null or zero, unlike the JSON constructor, which always creates branches,
     * options and orderItems.
     */
    public LearnEventObject()
    {

    }

    /**
     * defaultMediaFilename and defaultMediaType apply when the object lacks "media_filename" or
     * "media_type"; nested events receive this event's file name as their default, so a child
     * without its own file uses the parent's.
     */
    public LearnEventObject(JSONObject jsonObject, String segmentPath, String defaultMediaFilename, String defaultMediaType)
    {
        branches = new HashMap<>();
        options = new ArrayList<>();
        orderItems = new ArrayList<>();
        startTime = 0;
        stopTime = 0;
        // Missing keys fall back to num 0, type "text", content_id 0 and scores 0.
        number = jsonObject.optInt("num", 0);
        type = jsonObject.optString("type", "text");
        contentId = jsonObject.optInt("content_id", 0);
        mediaType = jsonObject.optString("media_type", defaultMediaType);
        mediaPath = segmentPath + "/" + jsonObject.optString("media_filename", defaultMediaFilename);
        scores = jsonObject.optInt("scores", 0);
        displayKeywords = jsonObject.optBoolean("displayKewords", false);
        answer = Global.removeLineBreaks(jsonObject.optString("answer", ""));
        content = Global.removeLineBreaks(jsonObject.optString("content", ""));

        // timeRange is either an array, kept as text in timeRanges, or a single range string
        // parsed into startTime and stopTime in milliseconds.
        String timeRange = jsonObject.optString("timeRange", "");
        if (Global.getJsonType(timeRange) == Global.JSON_TYPE.JSON_TYPE_ARRAY)
        {
            try
            {
                JSONArray timeRangeArray = jsonObject.getJSONArray("timeRange");
                if (timeRangeArray != null)
                {
                    timeRanges = new ArrayList<>();
                    for (int i=0;i<timeRangeArray.length();i++)
                    {
                        timeRanges.add(timeRangeArray.get(i).toString());
                    }
                }
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }
        else
        {
            String[] time = timeRange.split("-");
            if (time != null && time.length == 2)
            {
                startTime = Global.parseTimeToMillis(time[0]);
                stopTime = Global.parseTimeToMillis(time[1]);
            }
        }

        // text is read as a string first and its shape picks the path: an array becomes options
        // for sr_readings or textList otherwise, an object becomes textBlock, and plain text may
        // become fill-in slots.
        text = Global.removeLineBreaks(jsonObject.optString("text", ""));
        if (Global.getJsonType(text) == Global.JSON_TYPE.JSON_TYPE_ARRAY)
        {
            try
            {
                JSONArray textArray = jsonObject.getJSONArray("text");
                if (textArray != null)
                {
                    if (type.equalsIgnoreCase("sr_readings"))
                    {
                        for (int i=0;i<textArray.length();i++)
                        {
                            ChoiceOption choiceOption = new ChoiceOption();
                            choiceOption.index = i;
                            choiceOption.type = type;
                            choiceOption.item = Global.removeLineBreaks(textArray.get(i).toString());
                            options.add(choiceOption);
                        }
                    }
                    else
                    {
                        textList = new ArrayList<>();
                        for (int i=0;i<textArray.length();i++)
                        {
                            textList.add(textArray.get(i).toString());
                        }
                    }
                }
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }
        else if (Global.getJsonType(text) == Global.JSON_TYPE.JSON_TYPE_OBJECT)
        {
            try
            {
                JSONObject textObject = jsonObject.getJSONObject("text");
                textBlock = new TextMedia(textObject,segmentPath);
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }
        else
        {
            text = Global.removeLineBreaks(jsonObject.optString("text", ""));
            if (type.equalsIgnoreCase("fill_in") || type.equalsIgnoreCase("sr_conjunction_clause"))
            {
                if (type.equalsIgnoreCase("sr_conjunction_clause"))
                {
                    answer = Global.removeLineBreaks(jsonObject.optString("answer", ""));
                }
                else if (type.equalsIgnoreCase("fill_in"))
                {
                    answer = Global.removeLineBreaks(jsonObject.optString("answer", ""));
                    answer = answer.replaceAll(" ", "");
                    fillInSlots = new ArrayList<>();
                    String[] textArray = text.split("\\s+");
                    for (int i=0;i<textArray.length;i++)
                    {
                        String textItem = textArray[i];
                        FillInSlot fillInSlot = new FillInSlot();
                        if (textItem.equalsIgnoreCase("_"))
                        {
                            fillInSlot.type = FILLIN_TYPE.FILLIN_TYPE_IN;
                        }
                        else
                        {
                            fillInSlot.type = FILLIN_TYPE.FILLIN_TYPE_TEXT;
                            fillInSlot.text = textItem;
                        }
                        fillInSlots.add(fillInSlot);
                    }
                }
            }
        }
        // Set even without a "picture" key, giving segmentPath followed by "/".
        picturePath = segmentPath + "/" + jsonObject.optString("picture","");

        // Items are parsed after text on purpose, since the choice branch below writes into the
        // textBlock built above.
        if (jsonObject.has("items"))
        {
            try
            {
                JSONArray itemArray = jsonObject.getJSONArray("items");
                // Ordering types turn items into OrderItems and shuffle them so they are not shown
                // in source order; sr_conjunction_clause items are plain strings, the other types
                // use objects.
                if (type.equalsIgnoreCase("fill_in") || type.equalsIgnoreCase("sr_conjunction_clause") || type.equalsIgnoreCase("click_ordering")||type.equalsIgnoreCase("sr_ordering"))
                {
                    if (itemArray != null)
                    {
                        for (int i=0;i<itemArray.length();i++)
                        {
                            if (type.equalsIgnoreCase("fill_in") || type.equalsIgnoreCase("click_ordering")||type.equalsIgnoreCase("sr_ordering"))
                            {
                                JSONObject item = itemArray.getJSONObject(i);
                                OrderItem orderItem = new OrderItem(item);
                                orderItems.add(orderItem);
                            }
                            else if (type.equalsIgnoreCase("sr_conjunction_clause"))
                            {
                                // Plain string items carry no isCorrect value, so correct stays
                                // false and index stays -1.
                                OrderItem orderItem = new OrderItem();
                                orderItem.item = itemArray.getString(i);
                                orderItems.add(orderItem);
                            }
                        }
                        Collections.shuffle(orderItems);
                    }
                }
                else
                {
                    // Every other type reads items as choice objects, with index set to their
                    // position in the array.
                    if (itemArray != null)
                    {
                        for (int i=0;i<itemArray.length();i++)
                        {
                            JSONObject item = itemArray.getJSONObject(i);
                            ChoiceOption choiceOption = new ChoiceOption(item);
                            // For SRmultipleChoice the correct option's answer goes to textBlock;
                            // otherwise answer is only set to "" while still null, so an answer
                            // set earlier is kept. Example: options wrong, right, wrong leave the
                            // second option's answer in place.
                            if (textBlock != null)
                            {
                                if (type.equalsIgnoreCase("SRmultipleChoice") && choiceOption.correct)
                                    textBlock.answer = choiceOption.answer;
                                else if (textBlock.answer == null)
                                    textBlock.answer = "";
                            }
                            choiceOption.index = i;
                            choiceOption.type = type;
                            options.add(choiceOption);
                        }
                    }
                }
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }

        if (jsonObject.has("selectEvents"))
        {
            try
            {
                String selectEvent = jsonObject.getString("selectEvents");
                // Only an object value is parsed. Just the "Yes" and "No" keys become branches,
                // each parsed recursively with this event's media filename passed as its default media
                // filename.
                if (Global.getJsonType(selectEvent) == Global.JSON_TYPE.JSON_TYPE_OBJECT)
                {
                    JSONObject selectEventsObject = jsonObject.getJSONObject("selectEvents");
                    if (selectEventsObject != null)
                    {
                        if (selectEventsObject.has("Yes"))
                        {
                            JSONObject eventObject = selectEventsObject.getJSONObject("Yes");
                            LearnEventObject leo = new LearnEventObject(eventObject,segmentPath,jsonObject.optString("media_filename", defaultMediaFilename),defaultMediaType);
                            branches.put("Yes",leo);
                        }

                        if (selectEventsObject.has("No"))
                        {
                            JSONObject eventObject = selectEventsObject.getJSONObject("No");
                            LearnEventObject leo = new LearnEventObject(eventObject,segmentPath,jsonObject.optString("media_filename", defaultMediaFilename), defaultMediaType);
                            Logger.log("LearnEventObject", "selectEvents start_time:" + leo.startTime + ",stop:" + leo.stopTime);
                            branches.put("No",leo);
                        }
                    }
                }
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }

        // Both list types are parsed the same way; a bad entry ends the loop, keeping the entries
        // already added.
        if (type.equalsIgnoreCase("multipleChoices"))
        {
            if (jsonObject.has("multipleChoicesList"))
            {
                try
                {
                    JSONArray array = jsonObject.getJSONArray("multipleChoicesList");
                    if (array != null)
                    {
                        multipleChoices = new ArrayList<>();
                        for (int i=0;i<array.length();i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            LearnEventObject leo = new LearnEventObject(object,segmentPath,jsonObject.optString("media_filename", defaultMediaFilename), defaultMediaType);
                            multipleChoices.add(leo);
                        }
                    }
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
        }
        else if (type.equalsIgnoreCase("MTmultipleChoices"))
        {
            if (jsonObject.has("multipleChoicesList"))
            {
                try
                {
                    JSONArray array = jsonObject.getJSONArray("multipleChoicesList");
                    if (array != null)
                    {
                        multipleChoices = new ArrayList<>();
                        for (int i=0;i<array.length();i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            LearnEventObject leo = new LearnEventObject(object,segmentPath,jsonObject.optString("media_filename", defaultMediaFilename), defaultMediaType);
                            multipleChoices.add(leo);
                        }
                    }
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
        }
    }
}
