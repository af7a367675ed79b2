/*
 * Turns one JSON record of a speech or text submission, with its comment scores, into a
 * Serializable object whose public fields mirror the JSON keys. The constructor does all the
 * parsing. Flat ids, strings, durations and scores are read with the lenient opt getters, so
 * absent keys never throw. Four optional nested objects become CommentInfo score-and-body pairs.
 * The getter and setter pairs only read and write those same public fields, so callers may use
 * either form and see the same state.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;

import org.json.JSONObject;

public class SpeechContentObject implements Serializable{

	public int id;
	public int user_id;
	public int group_id;
	public int content_id;
	public int part_id;
	public int lesson_id;
	public int unit_id;
	public int course_id;
	public String part_type;
	public String start_time;
	public String date;
	public String end_time;
	/**
	 * Read with optDouble, so a missing or non-numeric timestamp becomes NaN rather than 0; test
	 * it with Double.isNaN, not with ==.
	 */
	public double timestamp;
	public int time;
	public int level_id;
	public String content;
	public int duration;					//语音时长
	public int comment_speech_content_id;	//语音内容评分
	public int comment_speech_performance_id;//语音表现评分
	public int comment_text_content_id;	//文字内容评分
	public int comment_text_performance_id;//文字表现评分
	public int comment_user_id;
	public int comment_speech_status;
	public int comment_text_status;
	public String type;
	public String name;
	/**
	 * Both totals come from optInt, so a missing key leaves 0 and a stored 0 cannot be told apart
	 * from an absent total.
	 */
	public int comment_speech_totalScores;
	public int comment_text_totalScores;
	public String unitName;
	public String objectType;
	public String fileurl;					//录音地址
	/**
	 * Parsed with optBoolean, so it is false when the key is absent or holds something that is not
	 * a boolean.
	 */
	public boolean isComment;				//是否有评语
	public String gradeName;				//班级名称
	
	/**
	 * These four stay null unless the matching *_info key is present and holds a JSON object, so
	 * callers must null-check them before reading score or body.
	 */
	public CommentInfo speechContentInfo;	//语音内容评分详情
	public CommentInfo speechPerformanceInfo;//语音表现评分详情
	public CommentInfo textContentInfo;	//文字内容评分详情
	public CommentInfo textPerformanceInfo;//文字表现评分详情
	
	/**
	 * Fills every field from jobj in one pass, and jobj itself must not be null. Ids, scores and
	 * statuses default to 0. The nested comment details are parsed last, each in its own try
	 * block, so a bad one is logged and skipped without stopping the others.
	 */
	public SpeechContentObject(JSONObject jobj)
	{
		id = jobj.optInt("id");
		user_id = jobj.optInt("user_id");
		group_id = jobj.optInt("group_id");
		content_id = jobj.optInt("content_id");
		part_id = jobj.optInt("part_id");
		lesson_id = jobj.optInt("lesson_id");
		unit_id = jobj.optInt("unit_id");
		course_id = jobj.optInt("course_id");
		part_type = jobj.optString("part_type", "");
		start_time = jobj.optString("start_time", "");
		date = jobj.optString("date", "");
		end_time = jobj.optString("end_time", "");
		timestamp = jobj.optDouble("timestamp");
		time = jobj.optInt("time");
		level_id = jobj.optInt("level_id");
		content = jobj.optString("content", "");
		duration = jobj.optInt("duration");
		comment_speech_content_id = jobj.optInt("comment_speech_content_id");
		
		comment_speech_performance_id = jobj.optInt("comment_speech_performance_id");
		comment_text_content_id = jobj.optInt("comment_text_content_id");
		comment_text_performance_id = jobj.optInt("comment_text_performance_id");
		comment_user_id = jobj.optInt("comment_user_id");
		comment_speech_status = jobj.optInt("comment_speech_status");
		comment_text_status = jobj.optInt("comment_text_status");
		
		// From here the one-argument optString is used; it also yields an empty string for a
		// missing key, so type, name, unitName, objectType, fileurl and gradeName are not null
		// after construction.
		type = jobj.optString("type");
		name = jobj.optString("name");
		comment_speech_totalScores = jobj.optInt("comment_speech_totalScores");
		
		comment_text_totalScores = jobj.optInt("comment_text_totalScores");
		
		unitName = jobj.optString("unitName");
		
		objectType = jobj.optString("objectType");
		fileurl = jobj.optString("fileurl");
		isComment = jobj.optBoolean("isComment");
		gradeName = jobj.optString("gradeName");
		
		// has() is checked first so an absent key skips the block quietly; only a key that is
		// present but not a JSON object reaches the catch.
		if(jobj.has("comment_speech_content_info"))
		{
			try 
			{
				// getJSONObject throws a JSONException when the value is a string, number, array
				// or JSON null. For example, {"comment_speech_content_info": null} logs the
				// exception and leaves speechContentInfo null.
				JSONObject cscJobj = jobj.getJSONObject("comment_speech_content_info");
				
				if(cscJobj != null)
					speechContentInfo = new CommentInfo(cscJobj);
			} 
			catch (Exception e) 
			{
				// The exception is logged and swallowed, so construction carries on to the
				// remaining detail blocks.
				Global.logException(e);
			}
		}
		
		// Same pattern as the block above; each of the four blocks sets only its own field, so a
		// failure in one leaves the others untouched.
		if(jobj.has("comment_speech_performance_info"))
		{
			try
			{
				JSONObject cspJobj = jobj.getJSONObject("comment_speech_performance_info");
				if(cspJobj != null)
					speechPerformanceInfo = new CommentInfo(cspJobj);
				
			}
			catch (Exception e)
			{
				Global.logException(e);
			}
		}
		
		if(jobj.has("comment_text_content_info"))
		{
			try 
			{
				JSONObject ctcJobj = jobj.getJSONObject("comment_text_content_info");
				
				if(ctcJobj != null)
					textContentInfo = new CommentInfo(ctcJobj);
			} 
			catch (Exception e)
			{
				Global.logException(e);
			}
		}
		
		if(jobj.has("comment_text_performance_info"))
		{
			try
			{
				JSONObject ctpJobj = jobj.getJSONObject("comment_text_performance_info");
				if(ctpJobj != null)
					textPerformanceInfo = new CommentInfo(ctpJobj);
				
			}
			catch (Exception e)
			{
				Global.logException(e);
			}
		}
		
	
	}

	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getUser_id() {
		return user_id;
	}


	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}


	public int getGroup_id() {
		return group_id;
	}


	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}


	public int getContent_id() {
		return content_id;
	}


	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}


	public int getPart_id() {
		return part_id;
	}


	public void setPart_id(int part_id) {
		this.part_id = part_id;
	}



	public int getLesson_id() {
		return lesson_id;
	}


	public void setLesson_id(int lesson_id) {
		this.lesson_id = lesson_id;
	}


	public int getUnit_id() {
		return unit_id;
	}


	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}


	public int getCourse_id() {
		return course_id;
	}


	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}


	public String getPart_type() {
		return part_type;
	}


	public void setPart_type(String part_type) {
		this.part_type = part_type;
	}


	public String getStart_time() {
		return start_time;
	}


	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}


	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}


	public String getEnd_time() {
		return end_time;
	}


	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}


	public double getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}


	public int getTime() {
		return time;
	}


	public void setTime(int time) {
		this.time = time;
	}


	public int getLevel_id() {
		return level_id;
	}


	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public int getDuration() {
		return duration;
	}


	public void setDuration(int duration) {
		this.duration = duration;
	}


	public int getComment_speech_content_id() {
		return comment_speech_content_id;
	}


	public void setComment_speech_content_id(int comment_speech_content_id) {
		this.comment_speech_content_id = comment_speech_content_id;
	}


	public int getComment_speech_performance_id() {
		return comment_speech_performance_id;
	}


	public void setComment_speech_performance_id(int comment_speech_performance_id) {
		this.comment_speech_performance_id = comment_speech_performance_id;
	}


	public int getComment_text_content_id() {
		return comment_text_content_id;
	}


	public void setComment_text_content_id(int comment_text_content_id) {
		this.comment_text_content_id = comment_text_content_id;
	}


	public int getComment_text_performance_id() {
		return comment_text_performance_id;
	}


	public void setComment_text_performance_id(int comment_text_performance_id) {
		this.comment_text_performance_id = comment_text_performance_id;
	}


	public int getComment_user_id() {
		return comment_user_id;
	}


	public void setComment_user_id(int comment_user_id) {
		this.comment_user_id = comment_user_id;
	}


	public int getComment_speech_status() {
		return comment_speech_status;
	}


	public void setComment_speech_status(int comment_speech_status) {
		this.comment_speech_status = comment_speech_status;
	}


	public int getComment_text_status() {
		return comment_text_status;
	}


	public void setComment_text_status(int comment_text_status) {
		this.comment_text_status = comment_text_status;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getComment_speech_totalScores() {
		return comment_speech_totalScores;
	}


	public void setComment_speech_totalScores(int comment_speech_totalScores) {
		this.comment_speech_totalScores = comment_speech_totalScores;
	}


	public CommentInfo getSpeechContentInfo() {
		return speechContentInfo;
	}


	public void setSpeechContentInfo(CommentInfo speechContentInfo) {
		this.speechContentInfo = speechContentInfo;
	}


	public CommentInfo getSpeechPerformanceInfo() {
		return speechPerformanceInfo;
	}


	public void setSpeechPerformanceInfo(CommentInfo speechPerformanceInfo) {
		this.speechPerformanceInfo = speechPerformanceInfo;
	}


	public int getComment_text_totalScores() {
		return comment_text_totalScores;
	}


	public void setComment_text_totalScores(int comment_text_totalScores) {
		this.comment_text_totalScores = comment_text_totalScores;
	}


	public CommentInfo getTextContentInfo() {
		return textContentInfo;
	}


	public void setTextContentInfo(CommentInfo textContentInfo) {
		this.textContentInfo = textContentInfo;
	}


	public CommentInfo getTextPerformanceInfo() {
		return textPerformanceInfo;
	}


	public void setTextPerformanceInfo(CommentInfo textPerformanceInfo) {
		this.textPerformanceInfo = textPerformanceInfo;
	}

	public String getUnitName() {
		return unitName;
	}


	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}


	public String getObjectType() {
		return objectType;
	}


	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}


	public String getFileurl() {
		return fileurl;
	}


	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}


	/**
	 * Named isComment with setComment as its setter, so bean-style tools see a boolean property
	 * called comment rather than isComment.
	 */
	public boolean isComment() {
		return isComment;
	}


	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}


	public String getGradeName() {
		return gradeName;
	}


	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}


	/**
	 * Non-static inner class: every CommentInfo holds a hidden reference to the
	 * SpeechContentObject that created it. It can only be built through an outer instance, and
	 * serializing one also serializes its outer object.
	 */
	public class CommentInfo implements Serializable
	{
		public int score;
		public String body;
		
		/**
		 * score is 0 and body an empty string when the keys are missing, so an empty detail object
		 * gives a 0 score with no text.
		 */
		public CommentInfo(JSONObject jobj)
		{
			score = jobj.optInt("score");
			body = jobj.optString("body");
		}


		public int getScore() {
			return score;
		}


		public void setScore(int score) {
			this.score = score;
		}


		public String getBody() {
			return body;
		}


		public void setBody(String body) {
			this.body = body;
		}
	}
}
