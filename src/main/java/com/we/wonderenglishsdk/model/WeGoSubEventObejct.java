/*
 * Parses one sub-event entry of a lesson script from JSON. It reads the display text, type, a
 * media file path resolved against basePath, media type, sort category, score and an optional time
 * range.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WeGoSubEventObejct extends DataSupport implements Serializable {
    public  String text;                //显示文字
    public  String type;                //类型
    public  String media_filename;      //多媒体
    public  String media_type;          //多媒体类型
    public  String select_sort;         //选项分类
    public  int score;                  //分数
    public  int start_time;
    public  int stop_time;

//init
    public WeGoSubEventObejct(JSONObject obj, String basePath){
        // Line breaks are stripped from the display text before it is stored.
        text = Global.removeLineBreaks(obj.optString("text",""));
        type = obj.optString("type","");
        media_filename = "";
        // media_filename takes priority over filename whenever its key is present, even with an
        // empty value. An empty name leaves media_filename as "".
        if(obj.has("media_filename")){
            String  fileName = obj.optString("media_filename","");
            if(fileName.length()>0){
                media_filename = basePath+"/"+fileName;
            }
        }else if(obj.has("filename")){
            String  fileName = obj.optString("filename","");
            if(fileName.length()>0){
                media_filename = basePath+"/"+fileName;
            }
        }
        media_type = obj.optString("media_type","");
        select_sort = obj.optString("select_sort","");
        score = obj.optInt("score");
        String  timeRange = obj.optString("timeRange","");
        // Only a value with exactly one dash yields start and stop times. An empty or malformed
        // timeRange splits into one or three parts and leaves both times at 0.
        String[] rangeArr = timeRange.split("-");
        if(rangeArr.length==2){
            start_time = Global.parseTimeToMillis(rangeArr[0]);
            stop_time = Global.parseTimeToMillis(rangeArr[1]);
        }
    }
}
