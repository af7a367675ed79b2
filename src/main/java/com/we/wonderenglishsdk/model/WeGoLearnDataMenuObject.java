/*
 * Builds a menu entry from JSON with the list entry's field rules but no time range or events:
 * strings default to empty, and media and picture names get the folder and a slash in front.
 */
package com.we.wonderenglishsdk.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WeGoLearnDataMenuObject extends DataSupport implements Serializable {
	
	public int id;
	
	public String num;
	public String type;
	public String text;
	public String media_filename;
	public String media_type;
	public String picture;

	

	/**
	 * Kept beside the JSON constructor; neither one sets id.
	 */
	public WeGoLearnDataMenuObject() {
		super();
	}

	public WeGoLearnDataMenuObject(JSONObject jobj, String folder) 
	{
		super();
		
		num = jobj.optString("num", "");
		type = jobj.optString("type", "");
		text = jobj.optString("text", "");
		media_filename = folder + "/" + jobj.optString("media_filename", "");
		media_type = jobj.optString("media_type", "");
		picture = folder + "/" + jobj.optString("picture", "");
	}
}
