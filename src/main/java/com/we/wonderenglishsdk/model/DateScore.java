/*
 * Reads one date and its scores from JSON, keeping both as strings, defaulting to empty and "0".
 */
package com.we.wonderenglishsdk.model;

import org.json.JSONObject;

public class DateScore {
    public DateScore(JSONObject object) {
        date = object.optString("date", "");
        scores = object.optString("scores", "0");
    }

    public String date;
    public String scores;
}
