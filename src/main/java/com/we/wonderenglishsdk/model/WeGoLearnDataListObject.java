/*
 * Builds one learning-page entry from JSON and prefixes its media and picture names with a content
 * folder. It turns an optional start-end time range into two millisecond values. It parses three
 * optional groups of sub-events into WeGoSubEventObejct objects that get the same folder. Only the
 * JSON constructor fills the event map and list fields.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WeGoLearnDataListObject extends DataSupport implements Serializable {

	/**
	 * Not read from JSON; the JSON constructor leaves it 0.
	 */
	public int id;
	public String num;
	public String type;
	public String text;
	public String media_filename;
	public String media_type;
	public String picture;
	/**
	 * Both stay 0 unless timeRange splits into exactly two parts.
	 */
	public int start_time = 0;
	public int stop_time = 0;
	public String key;

	public Map<String, WeGoSubEventObejct> clickEvents;
	public Map<String, WeGoSubEventObejct> selectEvents;
	public List<WeGoSubEventObejct> childEvents;

	

	public WeGoLearnDataListObject() {
		super();
	}

	/**
	 * folder is joined with a slash to each file name here and passed on to every sub-event, so
	 * all paths in one entry share the same base.
	 */
	public WeGoLearnDataListObject(JSONObject jobj, String folder) {
		super();
		
		num = jobj.optString("num", "");
		type = jobj.optString("type", "");
		text = jobj.optString("text", "");
		// A missing media_filename still gives a non-empty path: with folder "a" the result is
		// "a/".
		media_filename = folder + "/" + jobj.optString("media_filename", "");
		media_type = jobj.optString("media_type", "");
		picture = folder + "/" + jobj.optString("picture", "");
		
		if(!jobj.optString("timeRange", "").equals(""))
		{
			String timeRange = jobj.optString("timeRange", "");
			// Splits on every hyphen. "x-y" gives two halves that are passed to
			// Global.parseTimeToMillis. "x-y-z", or a value with no hyphen, gives another count
			// and both times stay 0.
			String[] timeArray = timeRange.split("-");
			if(timeArray.length == 2) {
				start_time = Global.parseTimeToMillis(timeArray[0]);
				stop_time = Global.parseTimeToMillis(timeArray[1]);
			}
		}

		if (jobj.has("clickEvents")) {
			try {
				JSONObject clickObj = jobj.getJSONObject("clickEvents");

				if (clickObj != null) {
					// The map is assigned before the loop, so an entry that is not a JSON object
					// stops the loop and the map keeps only the entries added so far; HashMap
					// order does not follow the JSON key order.
					clickEvents = new HashMap<String, WeGoSubEventObejct>();
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = clickObj.keys();
					while (iterator.hasNext()) {
						String k = iterator.next();
						JSONObject clickEventObj = null;
						clickEventObj = clickObj.getJSONObject(k);
						WeGoSubEventObejct el = new WeGoSubEventObejct(clickEventObj, folder);
						clickEvents.put(k, el);
					}
				}
			} catch (Exception e) {
				Global.logException(e);
			}
		}

		if (jobj.has("selectEvents")) {
			try {
				JSONObject selectObj = jobj.getJSONObject("selectEvents");

				if (selectObj != null) {
					selectEvents = new HashMap<String, WeGoSubEventObejct>();
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = selectObj.keys();
					while (iterator.hasNext()) {
						String k = iterator.next();
						JSONObject selectEventObj = null;
						selectEventObj = selectObj.getJSONObject(k);
						WeGoSubEventObejct el = new WeGoSubEventObejct(selectEventObj, folder);
						selectEvents.put(k, el);
					}
				}
			} catch (Exception e) {
				Global.logException(e);
			}
		}

		if (jobj.has("childEvents")) {
			try {
				// Array order is kept in childEvents; a non-object element ends parsing at that
				// index and the earlier elements are kept.
				JSONArray childObj = jobj.getJSONArray("childEvents");
				if (childObj != null) {
					childEvents = new ArrayList<WeGoSubEventObejct>();

					for (int i = 0; i < childObj.length(); i++) {
						JSONObject childEventObj = null;
						childEventObj = childObj.getJSONObject(i);
						WeGoSubEventObejct el = new WeGoSubEventObejct(childEventObj, folder);
						childEvents.add(el);
					}
				}
			} catch (Exception e) {
				Global.logException(e);
			}
		}
	}
}
