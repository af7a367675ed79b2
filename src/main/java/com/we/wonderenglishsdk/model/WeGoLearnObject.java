/*
 * Builds one lesson part from its JSON description and then hands its events one at a time to a
 * player. The constructor fills the lists in a fixed order: events first, then systems,
 * systems_end, dataMenu and dataList. Events are sampled at random when key_rand is present, and a
 * task part gets a single random pick. The systems chosen for a task part depend on that picked
 * event, and dataMenu copies choice lists out of events. After construction, scriptType and
 * currentEventIndex act as a cursor: getSystemEventObject walks systems, then
 * getCurrentEventObject walks events and then dataList, and every mode switch resets the index to
 * 0.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.consts.AppConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WeGoLearnObject extends DataSupport implements Serializable{
    public int         unit_id;
    public int         lesson_id;
    public int         level_id;
    public int         part_id;
    public String      play_type;          //学习类型
    public String      background_file_url = ""; //背景图片
    public int         groupid = 0;
    public String      part_type;          //学程类型
    public int         id;
    public boolean eng;
    /**
     * Position within the list selected by scriptType. This class never increments it;
     * setScriptType only resets it to 0.
     */
    public  int                currentEventIndex;
    /**
     * Only the key_rand path adds to this. Each picked event adds one, or the size of its
     * multipleChoicesList when it has choices.
     */
    public  int totalCount; //总学习的数量
    public AppConstant.WeGoRootScriptType scriptType;              //当前类型
    public List<WeGoLearnEventObject> systems;                     //开场
    public  List<WeGoLearnEventObject> systems_end;                 //结束帧
    public  List<WeGoLearnEventObject> events;                      //学程
    public  List<WeGoLearnEventObject> dataMenus;                   //菜单
    /**
     * Created only when key_rand is present, otherwise it stays null.
     */
    public  List<List<WeGoLearnEventObject>> mtEvents;              //多选题类型
    public List<WeGoLearnEventObject> dataList;                    //Menu数据
    /**
     * Filled only when key_rand is a JSON object whose entries are objects carrying num_questions;
     * null otherwise.
     */
    public List<KeyRandInfo> keyRandObjects;                       //keyRand为对象时使用
    //init
    public WeGoLearnObject(JSONObject obj,String baseUrl,int groupId) {
        // groupid and part_id are set before any events are parsed, because saveContentToDB copies
        // both into every row it writes.
        groupid = groupId;
        scriptType = AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem;
        systems = new ArrayList<>();
        systems_end = new ArrayList<>();
        events = new ArrayList<>();
        dataMenus = new ArrayList<>();
        dataList = new ArrayList<>();
        level_id = obj.optInt("level_id");
        unit_id = obj.optInt("unit_id");
        lesson_id = obj.optInt("lesson_id");
        part_id = obj.optInt("part_id");
        play_type = obj.optString("play_type","");
        // eng is true only when the JSON value is exactly 1; a missing key reads as 0.
        eng = obj.optInt("eng")==1;
        part_type = obj.optString("part_type","");
        String background_path = obj.optString("background_file_url","");
        // An empty path leaves background_file_url as "" instead of producing baseUrl followed by
        // a lone slash.
        if(background_path.length()>0){
            background_file_url = baseUrl+"/"+background_path;
        }
        // Holds the type of the single event picked for a task part. The systems block below uses
        // it to choose the matching system entry.
        String  normal_custom=  "";
        if(obj.has("key_rand")){
            try {
                mtEvents = new ArrayList<>();
                JSONObject key_rand = null;
                // key_rand is either one map from key to count or an array of such maps. For an
                // array one element is chosen at random, so separate builds can sample different
                // sets.
                Global.JSON_TYPE type = Global.getJsonType(obj.optString("key_rand",""));
                if(type != Global.JSON_TYPE.JSON_TYPE_ARRAY){
                    key_rand = obj.getJSONObject("key_rand");
                }else{
                    JSONArray keyArr = obj.getJSONArray("key_rand");
                    if(keyArr.length()>0){
                        key_rand =  keyArr.getJSONObject(Global.randomInt(keyArr.length()));
                    }
                }
                // getJSONArray throws when events is absent; the catch at the end then logs it and
                // events stays empty.
                JSONArray eventsArr = obj.getJSONArray("events");
                if(eventsArr!=null){
                    for(int i = 0;i<eventsArr.length();i++){
                        JSONObject itemObj = eventsArr.getJSONObject(i);
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        events.add(item);
                    }
                }
                // The sampling below takes the first matches it finds in shuffleList, so this
                // order decides which events get picked.
                List<WeGoLearnEventObject> shuffleList = Global.shuffle(events);
                //清空数组，准备重新随机分配
                events.clear();
                if(key_rand!=null){
                    Iterator<String> it = key_rand.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        int numNeed = 0;
                        JSONObject questionInfo = key_rand.optJSONObject(key);
                        // An object value such as {"num_questions":3,...} is recorded as a
                        // KeyRandInfo and supplies the count. In array mode, or when the value is
                        // a plain number, optInt reads the count directly. A value that is neither
                        // gives 0, and that key is skipped.
                        if(questionInfo!=null&&questionInfo.has("num_questions")&&type == Global.JSON_TYPE.JSON_TYPE_OBJECT){
                            if(keyRandObjects==null){
                                keyRandObjects = new ArrayList<KeyRandInfo> ();
                            }
                            KeyRandInfo item = new KeyRandInfo(questionInfo);
                            keyRandObjects.add(item);
                            numNeed = item.numQuestions;
                        }else{
                            numNeed =  key_rand.optInt(key);
                        }
                        if(numNeed > 0){
                            List<WeGoLearnEventObject>  randEvents = new ArrayList<>();
                            for(WeGoLearnEventObject item  : shuffleList){
                                // The limit is compared with randEvents before each item, but a
                                // multiple-choice event adds all its choices at once, so a group
                                // can exceed numNeed. For example, with numNeed 3 and one matching
                                // event holding 5 choices, randEvents ends up with 5 entries.
                                if(randEvents.size()>=numNeed){
                                    break;
                                }
                                // An event matches when either its key or its type equals the key,
                                // ignoring case.
                                if(item.key.equalsIgnoreCase(key)||(item.type.equalsIgnoreCase(key))){
                                    saveContentToDB(item);
                                    if(item.multipleChoicesList!=null&&item.multipleChoicesList.size()>0){
                                        totalCount+=item.multipleChoicesList.size();
                                        randEvents.addAll(item.multipleChoicesList);
                                    }else{
                                        totalCount++;
                                        randEvents.add(item);
                                    }
                                }
                            }
                            // In object mode each key's sample becomes its own group in mtEvents.
                            // In array mode every sample is appended to events in key order.
                            if(randEvents.size()>0&&type == Global.JSON_TYPE.JSON_TYPE_OBJECT){
                                mtEvents.add(randEvents);
                            }else if(type == Global.JSON_TYPE.JSON_TYPE_ARRAY){
                                events.addAll(randEvents);
                            }
                        }
                    }
                    // Only the group for the first key the iterator returned is played as events;
                    // the remaining groups stay in mtEvents.
                    if(mtEvents.size()>0&&type == Global.JSON_TYPE.JSON_TYPE_OBJECT){
                        //取随机的多选列表
                        events = mtEvents.get(0);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }else if(obj.has("events")){
            try {
                JSONArray eventsArr = obj.getJSONArray("events");
                if(eventsArr!=null){
                    // A task part plays one randomly chosen event. Math.random() is below 1, so
                    // the index stays within 0 to length-1.
                    if(part_type.equalsIgnoreCase("task")){
                        JSONObject itemObj = eventsArr.getJSONObject((int)(Math.random()*eventsArr.length()));
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        events.add(item);
                        saveContentToDB(item);
                        normal_custom = item.type;
                    }else{

                        for(int i = 0;i<eventsArr.length();i++){
                            JSONObject itemObj = eventsArr.getJSONObject(i);
                            WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                            // These three multiple-choice types are flattened so that each choice
                            // plays as a separate event. The parent event is still the one saved
                            // to the database.
                            if((item.type.equalsIgnoreCase("middle_multipleChoices")||item.type.equalsIgnoreCase("primary_review_multipleChoices_speak")||item.type.equalsIgnoreCase("review_multipleChoices_speak"))&&item.multipleChoicesList!=null&&item.multipleChoicesList.size()>0){
                                events.addAll(item.multipleChoicesList);
                            }else{
                                events.add(item);
                            }
                            saveContentToDB(item);
                        }
                    }

                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
        if(obj.has("systems")){
            try {
                JSONArray systemsArr = obj.getJSONArray("systems");
                if(systemsArr!=null){
                    // tempFilter keeps every parsed system as a fallback for when the task filter
                    // selects none.
                    List<WeGoLearnEventObject> tempFilter = new ArrayList<>();
                    for(int i = 0;i<systemsArr.length();i++){
                        JSONObject itemObj = systemsArr.getJSONObject(i);
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        tempFilter.add(item);
                           // For a task part only the first system whose system_key equals the
                           // picked event's type is kept. If none matches, or no event was picked,
                           // the fallback below keeps them all.
                           if(part_type.equalsIgnoreCase("task")){
                               if(normal_custom.equalsIgnoreCase(item.system_key)){
                                   systems.add(item);
                                   break;
                               }
                           }else{
                               systems.add(item);
                           }
                    }
                    if(systems.size()==0&&tempFilter.size()>0){
                        systems.addAll(tempFilter);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
        if(obj.has("systems_end")){
            try {
                JSONArray systemEndsArr = obj.getJSONArray("systems_end");
                if(systemEndsArr!=null){
                    for(int i = 0;i<systemEndsArr.length();i++){
                        JSONObject itemObj = systemEndsArr.getJSONObject(i);
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        systems_end.add(item);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
        if(obj.has("dataMenu")){
            try {
                JSONArray dataMenuArr = obj.getJSONArray("dataMenu");
                if(dataMenuArr!=null){
                    for(int i = 0;i<dataMenuArr.length();i++){
                        JSONObject itemObj = dataMenuArr.getJSONObject(i);
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        // Review menu items take the choice list of the first event whose key
                        // equals the item's text. This block therefore depends on events having
                        // been built above.
                        if(item.type.equalsIgnoreCase("review_multipleChoices_speak")||item.type.equalsIgnoreCase("review_multipleChoices_click")){
                            for(WeGoLearnEventObject event : events){
                                if(item.text.equalsIgnoreCase(event.key)){
                                    item.multipleChoicesList.addAll(event.multipleChoicesList);
                                    break;
                                }
                            }
                        }
                        dataMenus.add(item);
                        saveContentToDB(item);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
        if(obj.has("dataList")){
            try {
                JSONArray dataListArr = obj.getJSONArray("dataList");
                if(dataListArr!=null){
                    for(int i = 0;i<dataListArr.length();i++){
                        JSONObject itemObj = dataListArr.getJSONObject(i);
                        WeGoLearnEventObject item = new WeGoLearnEventObject(itemObj,baseUrl);
                        dataList.add(item);
                        saveContentToDB(item);
                    }
                }
            } catch (Exception e) {
                Global.logException(e);
            }
        }
    }
    //保存内容信息到数据库
    private void saveContentToDB(WeGoLearnEventObject item){
        // Only items with a positive content_id get a row. Each row is written on its own thread,
        // so rows land in no fixed order and possibly after the constructor has returned.
        if(item.content_id>0){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The row is a placeholder for an unanswered item: own score 0, answer a
                    // single space, and the answer time in whole seconds since the epoch.
                    ContentEventInfo content = new ContentEventInfo();
                    content.setContentId(item.content_id);
                    // The user id is read when the thread runs, not when the item was parsed.
                    content.setUserId(WeApplication.currentUser.getUser_id());
                    content.setPartId(part_id);
                    content.setScore(item.scores);
                    content.setMyScore(0f);
                    content.setGroupId(groupid);
                    content.setMyAnswer(" ");
                    content.setAnswerTime(System.currentTimeMillis()/1000);
                    ContentEventInfo.saveContentInfo(content);
                }
            });
            thread.start();
        }
    }
    public void setScriptType(AppConstant.WeGoRootScriptType scriptType) {
        // Each mode switch restarts at the first item of the new list.
        this.currentEventIndex = 0;
        this.scriptType = scriptType;
    }
    public WeGoLearnEventObject getSystemEventObject(){
        if(scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem){
            // Once systems is used up this returns null once and switches to event mode, so the
            // next getCurrentEventObject call starts at index 0 of events.
            if(systems.size()>currentEventIndex){
                return systems.get(currentEventIndex);
            }else{
                setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
            }
        }
        return null;
    }
    //获取学程第一条数据
    public WeGoLearnEventObject getFirstEventObject(){
        if(events.size()>0){
            return events.get(0);
        }else if(dataList.size()>0) {
            return dataList.get(0);
        }
        return null;
    }
    public WeGoLearnEventObject getCurrentEventObject(){
        if(scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent){
            // Running past the end of events switches to dataList at index 0 and retries once. The
            // recursion ends there because the DataList branch never switches mode. Example: with
            // 2 events and index 2, the call returns dataList[0], or null if dataList is empty.
            if(events.size()>currentEventIndex){
                return events.get(currentEventIndex);
            }else{
                setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList);
                return getCurrentEventObject();
            }
        }else if(scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList){
            // Past the end of dataList, or in system mode, the method returns null and the mode
            // stays unchanged.
            if(dataList.size()>currentEventIndex){
                return dataList.get(currentEventIndex);
            }
        }
        return null;
    }

    /**
     * One object-form key_rand entry; numQuestions is how many items are sampled for that key.
     */
    public class KeyRandInfo implements Serializable{
        public int numQuestions;
        public String title;
        public String text;
        public int score;
        public KeyRandInfo(JSONObject jsonObj){
            numQuestions = jsonObj.optInt("num_questions");
            text = jsonObj.optString("text","");
            title = jsonObj.optString("title","");
            score = jsonObj.optInt("score");
        }
    }

    /**
     * Leaves every list null; only background_file_url ("") and groupid (0) keep their initial
     * values.
     */
    public  WeGoLearnObject (){}

}
