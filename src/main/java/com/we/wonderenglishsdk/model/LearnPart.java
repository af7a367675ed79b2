/*
 * Builds one learning part from a JSON object: it copies settings into public fields, collects
 * keywords, then turns the event data into LearnEventObject lists in one of four ways, which are
 * one group per event list, one group per entry of a randomly chosen select group, randomly drawn
 * pages, or one flat list. For multipleChoices events one alternative is picked at random. Unless
 * the part type is system, a ContentEventInfo record is saved for each kept event and for each
 * MTmultipleChoices alternative with a non-zero contentId, tagged with the current user, part and
 * group. All work happens in the constructor, so building a part has side effects and needs a
 * current user.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearnPart {

    /**
     * Size of the event pool drawn from in paged mode; in select-item mode it is replaced by the
     * number of events in the JSON.
     */
    public int totalCount;
    /**
     * Number of pages built in paged mode; in select-item mode it becomes the length of the chosen
     * select group.
     */
    public int perPage;
    public int lessonId;
    public String partType;
    public String mediaPath;
    public boolean haveQuestions;
    public String questionsType;
    /**
     * In the grouped modes this is assigned the first group's list itself, not a copy, so changes
     * show in both; in plain mode it is the only list that receives events.
     */
    public List<LearnEventObject> firstEvents;
    public String basePath;
    public int unitId;
    public int totalTime;
    public int partId;
    /**
     * The initializer 3 only survives the no-argument constructor; the JSON constructor overwrites
     * it with content_perPageCount or 0.
     */
    public int perPageCount = 3;
    /**
     * One inner list per event list, select entry or page; left empty in plain mode.
     */
    public List<List<LearnEventObject>> eventGroups;
    /**
     * Starts at 0 and is not changed by either constructor.
     */
    public int cursor = 0;
    public List<String> keywords;
    public boolean playButton = false;
    /**
     * Stays null unless the JSON selectItems value is an array; when set, each element must itself
     * be an array of 1-based event numbers.
     */
    public JSONArray selectItems;
    public String mediaType;
    /**
     * The JSON constructor copies its argument here, and the same value is written into every
     * record it saves.
     */
    public int groupId = 0;
    /**
     * Leaves the three lists null, unlike the JSON constructor, which creates them before parsing.
     */
    public LearnPart() {

    }

    /**
     * The unitId, lessonId and partId fields come from the JSON; the partId argument is not
     * read. Events come from "eventLists" if that key is
     * present, otherwise from "events". Building the same part again picks new random events and
     * saves the records again. Each section logs its own exception and moves on, so a bad section
     * leaves its fields at their defaults or only partly filled.
     */
    public LearnPart(JSONObject partObject, String basePath, int groupId, int partId) {
        this.groupId = groupId;
        // The lists are created before any parsing, so they are non-null even when a later section
        // throws.
        firstEvents = new ArrayList<>();
        keywords = new ArrayList<>();
        eventGroups = new ArrayList<>();
        // A null basePath throws out of the constructor here, since this line is outside every try
        // block.
        this.basePath = basePath.isEmpty() ? "" : basePath;
        this.unitId = partObject.optInt("unit_id", 0);
        this.lessonId = partObject.optInt("lesson_id", 0);
        this.partId = partObject.optInt("part_id", 0);
        String mediaFileName = partObject.optString("media_filename", "");
        // Joined with one slash, so an empty basePath and an empty media_filename give "/".
        mediaPath = this.basePath + "/" + mediaFileName;
        this.totalTime = Global.parseTimeToMillis(partObject.optString("totalTime", ""));
        this.mediaType = partObject.optString("media_type","");
        this.partType = partObject.optString("part_type", "");
        this.haveQuestions = partObject.optBoolean("have_questions", false);
        this.questionsType = partObject.optString("questions_type", "");
        this.totalCount = partObject.optInt("content_totalcount", 0);
        this.perPage = partObject.optInt("content_perpage", 0);
        this.perPageCount = partObject.optInt("content_perPageCount", 0);
        this.playButton = partObject.optBoolean("is_playbutton", false);
        if (partObject.has("selectItems")) {
            try {
                // selectItems is kept only when Global.getJsonType classifies its string form as
                // an array; a failure is logged and leaves it null, which sends the events section
                // to paged or plain mode.
                if (Global.getJsonType(partObject.getString("selectItems")) == Global.JSON_TYPE.JSON_TYPE_ARRAY) {
                    this.selectItems = partObject.getJSONArray("selectItems");
                }
            } catch (Exception ex) {
                Global.logException(ex);
            }
        }

        if (partObject.has("keywords")) {
            try {
                JSONArray array = partObject.getJSONArray("keywords");
                if (array != null) {
                    for (int j = 0; j < array.length(); j++) {
                        // Each keyword is stored as its element's toString, so numbers and nested
                        // values become text; if the value isn't an array the keywords list stays
                        // empty.
                        keywords.add(array.get(j).toString());
                    }
                }

            } catch (Exception ex) {
                Global.logException(ex);
            }
        }
        // eventLists takes priority; events is read only when eventLists is absent, and
        // selectItems matters only in that events branch.
        if (partObject.has("eventLists")) {
            try {
                JSONArray array = partObject.getJSONArray("eventLists");
                if (array == null) {
                    return;
                }
                // Each entry becomes one group in order; an entry without an events key adds no
                // group, so group indexes can differ from entry indexes.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject eventObject = array.getJSONObject(i);
                    if (eventObject.has("events")) {
                        // a broken event list is logged and skipped, the remaining lists are still read
                        try {
                            JSONArray events = eventObject.getJSONArray("events");
                            if (events != null) {
                                List<LearnEventObject> eventList = new ArrayList<>();
                                for (int j = 0; j < events.length(); j++) {
                                    JSONObject openObject = events.getJSONObject(j);
                                    // Every event receives the part's base path, media file name
                                    // and media type.
                                    LearnEventObject event = new LearnEventObject(openObject, this.basePath, mediaFileName, mediaType);
                                    // Replaces the container with one random alternative, so the
                                    // record saved below and the event kept are that alternative.
                                    // Example: 3 alternatives and Math.random() 0.72 give (int)
                                    // 2.16, index 2; the index stays within 0 to size-1.
                                    if (event.type.equalsIgnoreCase("multipleChoices")) {
                                        if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                            int index = (int) (Math.random() * event.multipleChoices.size());
                                            event = event.multipleChoices.get(index);
                                            Logger.log("LearnObject", "mutiple choice random:" + event.contentId);
                                        }
                                    } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                                        if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                            for (int k = 0; k < event.multipleChoices.size(); k++) {
                                                LearnEventObject choice = event.multipleChoices.get(k);
                                                // Records are skipped for any part whose type is
                                                // system, compared without case.
                                                if (!this.partType.equalsIgnoreCase("system")) {
                                                    if (choice.contentId != 0) {
                                                        ContentEventInfo info = new ContentEventInfo();
                                                        info.setContentId(choice.contentId);
                                                        // WeApplication.currentUser must be set; if it is
                                                        // null the exception ends this event list in the
                                                        // catch below, dropping the list while records
                                                        // already saved for it remain.
                                                        info.setUserId(WeApplication.currentUser.getUser_id());
                                                        info.setPartId(this.partId);
                                                        info.setScore(choice.scores);
                                                        info.setMyScore(0);
                                                        info.setGroupId(groupId);
                                                        info.setMyAnswer(" ");
                                                        // Answer time is whole seconds since the epoch.
                                                        info.setAnswerTime(System.currentTimeMillis() / 1000);
                                                        ContentEventInfo.saveContentInfo(info);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // The record here is for the event that is kept: the chosen
                                    // alternative for multipleChoices, the container for
                                    // MTmultipleChoices.
                                    if (!this.partType.equalsIgnoreCase("system")) {
                                        if (event.contentId != 0) {
                                            ContentEventInfo info = new ContentEventInfo();
                                            info.setContentId(event.contentId);
                                            info.setUserId(WeApplication.currentUser.getUser_id());
                                            info.setPartId(this.partId);
                                            info.setScore(event.scores);
                                            info.setMyScore(0);
                                            info.setGroupId(groupId);
                                            info.setMyAnswer(" ");
                                            info.setAnswerTime(System.currentTimeMillis() / 1000);
                                            ContentEventInfo.saveContentInfo(info);
                                        }
                                    }

                                    Logger.log("LearnObject", "start_time:" + event.startTime + ",num:" + event.number + ",type:" + event.type);
                                    eventList.add(event);
                                }
                                // Only entry 0 feeds firstEvents; if that entry is skipped or
                                // fails, firstEvents stays the empty starting list even when later
                                // groups load.
                                if (i == 0) {
                                    this.firstEvents = eventList;
                                }
                                // Added even when empty, unlike the other modes, which skip empty
                                // lists.
                                this.eventGroups.add(eventList);
                            }
                        } catch (Exception e) {
                            Global.logException(e);
                        }
                    }
                }
            } catch (Exception ex) {
                // A non-array eventLists or an entry that isn't an object ends the loop here;
                // groups built so far are kept.
                Global.logException(ex);
            }
        } else if (partObject.has("events")) {
            try {
                JSONArray events = partObject.getJSONArray("events");
                if (events != null) {
                    JSONArray groupArray = null;
                    // Select-item mode: one random inner array of selectItems decides which events
                    // load, each as its own one-event group.
                    if (selectItems != null) {
                        this.totalCount = events.length();
                        // An empty selectItems gives index 0, and getJSONArray then throws, so no
                        // events load at all.
                        int index = (int) (Math.random() * selectItems.length());
                        groupArray = selectItems.getJSONArray(index);
                        // perPage is replaced by the chosen group's length, and groupArray being
                        // non-null keeps the paged branch below from running.
                        this.perPage = groupArray.length();
                        for (int j = 0; j < groupArray.length(); j++) {
                            String select = groupArray.get(j).toString();
                            List<LearnEventObject> eventList = new ArrayList<>();
                            // Entries are 1-based event numbers stored as text, so "3" reads
                            // events[2]; a non-number or out-of-range entry throws and stops the
                            // whole section, keeping groups already added.
                            int ranIndex = Integer.parseInt(select) - 1;
                            JSONObject openObject = events.getJSONObject(ranIndex);
                            LearnEventObject event = new LearnEventObject(openObject, this.basePath, mediaFileName, mediaType);
                            if (event.type.equalsIgnoreCase("multipleChoices")) {
                                if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                    int choiceIndex = (int) (Math.random() * event.multipleChoices.size());
                                    event = event.multipleChoices.get(choiceIndex);
                                    Logger.log("LearnObject", "mutiple choice random:" + event.contentId);
                                }
                            } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                                if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                    for (int k = 0; k < event.multipleChoices.size(); k++) {
                                        LearnEventObject choice = event.multipleChoices.get(k);
                                        if (!this.partType.equalsIgnoreCase("system")) {
                                            if (choice.contentId != 0) {
                                                ContentEventInfo info = new ContentEventInfo();
                                                info.setContentId(choice.contentId);
                                                info.setUserId(WeApplication.currentUser.getUser_id());
                                                info.setPartId(this.partId);
                                                info.setScore(choice.scores);
                                                info.setMyScore(0);
                                                info.setGroupId(groupId);
                                                info.setMyAnswer(" ");
                                                info.setAnswerTime(System.currentTimeMillis() / 1000);
                                                ContentEventInfo.saveContentInfo(info);
                                            }
                                        }
                                    }

                                }
                            }
                            if (!this.partType.equalsIgnoreCase("system")) {
                                if (event.contentId != 0) {
                                    ContentEventInfo info = new ContentEventInfo();
                                    info.setContentId(event.contentId);
                                    info.setUserId(WeApplication.currentUser.getUser_id());
                                    info.setPartId(this.partId);
                                    info.setScore(event.scores);
                                    info.setMyScore(0);
                                    info.setGroupId(groupId);
                                    info.setMyAnswer(" ");
                                    info.setAnswerTime(System.currentTimeMillis() / 1000);
                                    ContentEventInfo.saveContentInfo(info);
                                }
                            }
                            Logger.log("LearnObject", "start_time:" + event.startTime + ",num:" + event.number + ",type:" + event.type);
                            eventList.add(event);
                            // firstEvents becomes the first selected event's one-item list, the
                            // same object as the first entry of eventGroups.
                            if (j == 0) {
                                this.firstEvents = eventList;
                            }
                            if (eventList.size() > 0) {
                                this.eventGroups.add(eventList);
                            }
                        }
                    }
                    // Reached only when selectItems is null, since otherwise groupArray is
                    // assigned or an exception has left the section.
                    if (groupArray == null) {
                        // Paged mode needs all three counts positive; otherwise every event loads,
                        // in JSON order, into firstEvents.
                        if (perPage > 0 && perPageCount > 0 && totalCount > 0) {
                            // random indexes for all pages, split into pages of perPageCount events
                            int count = perPage * perPageCount;
                            // Global.randomIndexList must return at least count entries, or
                            // intList.get throws and ends the section; returned indexes past the
                            // end of events are skipped below.
                            List<Integer> intList = Global.randomIndexList(count, totalCount);
                            for (int j = 0; j < perPage; j++) {
                                List<LearnEventObject> eventList = new ArrayList<>();
                                for (int k = 0; k < perPageCount; k++) {
                                    // Page j reads slots j*perPageCount up to
                                    // j*perPageCount+perPageCount-1, and k%perPageCount equals k
                                    // here. Example: perPage 2 and perPageCount 3 give count 6,
                                    // and page 1 with k 2 reads slot 5.
                                    int index = j * perPageCount + (k % perPageCount);
                                    Logger.log("LearnObject", "INDEX:" + index);
                                    int ranIndex = intList.get(index);
                                    Logger.log("LearnObject", "ranIndex:" + ranIndex);
                                    // Out-of-range indexes are dropped, so a page can hold fewer
                                    // than perPageCount events.
                                    if (events.length() > ranIndex) {
                                        JSONObject openObject = events.getJSONObject(ranIndex);
                                        LearnEventObject event = new LearnEventObject(openObject, this.basePath, mediaFileName, mediaType);
                                        if (event.type.equalsIgnoreCase("multipleChoices")) {
                                            if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                                int choiceIndex = (int) (Math.random() * event.multipleChoices.size());
                                                event = event.multipleChoices.get(choiceIndex);
                                                Logger.log("LearnObject", "mutiple choice random:" + event.contentId);
                                            }
                                        } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                                            if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                                for (int l = 0; l < event.multipleChoices.size(); l++) {
                                                    LearnEventObject choice = event.multipleChoices.get(l);
                                                    if (!this.partType.equalsIgnoreCase("system")) {
                                                        if (choice.contentId != 0) {
                                                            ContentEventInfo info = new ContentEventInfo();
                                                            info.setContentId(choice.contentId);
                                                            info.setUserId(WeApplication.currentUser.getUser_id());
                                                            info.setPartId(this.partId);
                                                            info.setScore(choice.scores);
                                                            info.setMyScore(0);
                                                            info.setGroupId(groupId);
                                                            info.setMyAnswer(" ");
                                                            info.setAnswerTime(System.currentTimeMillis() / 1000);
                                                            ContentEventInfo.saveContentInfo(info);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                        if (!this.partType.equalsIgnoreCase("system")) {
                                            if (event.contentId != 0) {
                                                ContentEventInfo info = new ContentEventInfo();
                                                info.setContentId(event.contentId);
                                                info.setUserId(WeApplication.currentUser.getUser_id());
                                                info.setPartId(this.partId);
                                                info.setScore(event.scores);
                                                info.setMyScore(0);
                                                info.setGroupId(groupId);
                                                info.setMyAnswer(" ");
                                                info.setAnswerTime(System.currentTimeMillis() / 1000);
                                                ContentEventInfo.saveContentInfo(info);
                                            }
                                        }
                                        Logger.log("LearnObject", "start_time:" + event.startTime + ",num:" + event.number + ",type:" + event.type);
                                        eventList.add(event);
                                    }
                                }
                                // Assigned before the size check, so an empty first page becomes
                                // firstEvents without being added to eventGroups.
                                if (j == 0) {
                                    this.firstEvents = eventList;
                                }
                                if (eventList.size() > 0) {
                                    this.eventGroups.add(eventList);
                                }
                            }

                        } else {
                            // Plain mode: eventGroups stays empty and every event goes, in JSON
                            // order, into the list created at the top of the constructor.
                            for (int j = 0; j < events.length(); j++) {
                                JSONObject openObject = events.getJSONObject(j);
                                LearnEventObject event = new LearnEventObject(openObject, this.basePath, mediaFileName, mediaType);
                                if (event.type.equalsIgnoreCase("multipleChoices")) {
                                    if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                        int index = (int) (Math.random() * event.multipleChoices.size());
                                        event = event.multipleChoices.get(index);
                                        Logger.log("LearnObject", "mutiple choice random:" + event.contentId);
                                    }
                                } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                                    if (event.multipleChoices != null && event.multipleChoices.size() > 0) {
                                        for (int k = 0; k < event.multipleChoices.size(); k++) {
                                            LearnEventObject choice = event.multipleChoices.get(k);
                                            if (!this.partType.equalsIgnoreCase("system")) {
                                                if (choice.contentId != 0) {
                                                    ContentEventInfo info = new ContentEventInfo();
                                                    info.setContentId(choice.contentId);
                                                    info.setUserId(WeApplication.currentUser.getUser_id());
                                                    info.setPartId(this.partId);
                                                    info.setScore(choice.scores);
                                                    info.setMyScore(0);
                                                    info.setGroupId(groupId);
                                                    info.setMyAnswer(" ");
                                                    info.setAnswerTime(System.currentTimeMillis() / 1000);
                                                    ContentEventInfo.saveContentInfo(info);
                                                }
                                            }
                                        }
                                    }
                                }

                                if (!this.partType.equalsIgnoreCase("system")) {
                                    if (event.contentId != 0) {
                                        ContentEventInfo info = new ContentEventInfo();
                                        info.setContentId(event.contentId);
                                        info.setUserId(WeApplication.currentUser.getUser_id());
                                        info.setPartId(this.partId);
                                        info.setScore(event.scores);
                                        info.setMyScore(0);
                                        info.setGroupId(groupId);
                                        info.setMyAnswer(" ");
                                        info.setAnswerTime(System.currentTimeMillis() / 1000);
                                        ContentEventInfo.saveContentInfo(info);
                                    }
                                }

                                Logger.log("LearnObject", "start_time:" + event.startTime + ",num:" + event.number + ",type:" + event.type);
                                // Appends rather than reassigns, so firstEvents ends up holding
                                // every event of the part.
                                this.firstEvents.add(event);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure in the events section ends it here; records saved and lists built
                // before the failure are kept.
                Global.logException(ex);
            }
        }
    }
}
