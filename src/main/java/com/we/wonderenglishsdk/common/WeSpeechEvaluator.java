/*
 * Wraps two speech-scoring libraries, iFly's SpeechEvaluator and the Lanvatia CoreService, behind
 * one start/stop API that reports through SpeechEvaluatorListener. startEvaluating picks the
 * backend from the engine name and maps the category onto an iFly category string or a Lanvatia
 * CoreType. The iFly path parses the XML result on a worker thread into per-word KeyValue scores
 * and builds colored HTML text. The Lanvatia path creates its Engine lazily and asynchronously,
 * then starts recording once creation completes, and parses the JSON result per CoreType. State
 * such as evaluateText, coreType, engine and recordFile is shared between the start calls and the
 * later callbacks, so each callback reads whatever the most recent start call stored.
 */
package com.we.wonderenglishsdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.we.wonderenglishsdk.common.consts.LanvatiaConfig;
import com.we.wonderenglishsdk.common.util.LanvatiaResultParser;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.KeyValue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds one evaluation session at a time; evaluatorType records which backend the last start call
 * chose, and the stop, query and replay methods dispatch on it.
 */
public class WeSpeechEvaluator {
	
	private Context context;
	private WeSpeechEvaluatorType evaluatorType;
	/**
	 * Starts empty rather than null so the iFly result parser can split it even before any text
	 * has been set.
	 */
	private String evaluateText="";
	private SpeechEvaluatorListener listener;
	
	/**
	 * Cloud mode is switched on here, so the Lanvatia engine is built against the server unless a
	 * subclass changes cloud before the first CSKJ call.
	 */
	public WeSpeechEvaluator(Context _context){
		super();
		context = _context;
		cloud=true;
		vadEnabled=true;
	}
	
	public enum WeSpeechEvaluatorType {
		IFLY,
	    CSKJ,
	    STKJ
	}
	
	/**
	 * Callbacks shared by both backends; onResultReady fires as soon as a final result arrives and
	 * before it is parsed, so a UI can show progress before onResultText, onPredictionResults or
	 * onError2 follows.
	 */
	public interface SpeechEvaluatorListener{
		void onBeginOfSpeech2();
		void onVolumeChanged2(int volume);
		void onError2(int code,String error_string);
		void onResultText(String result,int score);
		void onPredictionResults(List<ChoiceOption> predictionResult, int score);
		void onEndOfSpeech2();
		void onResultReady();
	}
	
	
	//iFly 科大讯飞
	XmlPullParser xmlParser;
	/**
	 * Created lazily by initIFlyEvaluator and reset to null by release, so the next iFly call
	 * builds a fresh instance.
	 */
	SpeechEvaluator speechEvaluator;
	/**
	 * Reused across results: cleared rather than replaced each time a new iFly result is parsed,
	 * so it only holds the words of the latest result.
	 */
	List<KeyValue> wordResults;
	
	//Lanvatia 厦门启声
	protected final String tag = getClass().getSimpleName() + "TAG";
    protected CoreService coreService = CoreService.getInstance();
    protected CoreType coreType;
    /**
     * Null until createCore's completion callback stores it; startEvaluating uses null as the
     * signal to create the engine instead of recording directly.
     */
    protected Engine engine;
    /**
     * Set from each final Lanvatia result and read by startReplay to find the audio to play back.
     */
    protected RecordFile recordFile;
    
    // 是否使用云端引擎
    protected boolean cloud=false;
	
	protected boolean isRecording= false;
	protected boolean isReplaying = false;
	protected boolean vadEnabled=true;
	
	
	
    private void initIFlyEvaluator(){
    	xmlParser = Xml.newPullParser();
    	speechEvaluator = SpeechEvaluator.createEvaluator(context, null);
    	speechEvaluator.setParameter("language", "en_us");
    	speechEvaluator.setParameter("category", "read_sentence"); // 跟读类型
    	speechEvaluator.setParameter("text_encoding", "utf-8"); // 待评测文本编码格式，不是音频的格式！
    	speechEvaluator.setParameter("vad_bos", "5000"); // 前端点静音超时，毫秒
    	speechEvaluator.setParameter("vad_eos", "1800"); // 后端点静音超时，毫秒
    }
    
    /**
     * Adapts iFly callbacks to SpeechEvaluatorListener; resultCount is reset at each start of
     * speech so the skip-first-result rule applies per session.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener(){
		int resultCount = 0;
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onVolumeChanged2(volume);
		}

		@Override
		public void onBeginOfSpeech() {
			resultCount = 0;
			if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onBeginOfSpeech2();
		}

		@Override
		public void onEndOfSpeech() {
			if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onEndOfSpeech2();
		}

		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// 忽略第一次回调，之后在子线程中解析结果
			if(resultCount == 0) {
				resultCount ++;
				return;
			}
			
			if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onResultReady();
			
			Logger.log(tag,"EvaluatorResult" + result.getResultString());
			final String resultString = result.getResultString();
			// Parsing runs on a new thread, so onResultText and onError2 from this path are
			// delivered on that worker thread, not the caller's.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int total_score = 0;
						String resultText = "";
						xmlParser.setInput(new StringReader(resultString));
						int eventType = xmlParser.getEventType();
						if (wordResults == null) {
							wordResults = new ArrayList<KeyValue>();
						} else {
							wordResults.clear();
						}
						KeyValue keyValue = null;
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("sentence".equalsIgnoreCase(xmlParser.getName())) {
									String total_score_s = xmlParser.getAttributeValue(null, "total_score");
									Logger.log(tag,"EvaluatorResult total_score:" + total_score_s);
									// The sentence total_score is scaled by 20 and capped at 100,
									// then truncated: 4.23 gives 84.6 and then 84, while 5.3 gives
									// 106 and is capped to 100.
									float score = Float.parseFloat(total_score_s) * 20;
									total_score = (int) (score > 100 ? 100 : score);
								} else if ("word".equalsIgnoreCase(xmlParser
										.getName())) {
									// Only word tags with an index attribute are kept; a missing
									// word total_score counts as 0, which later falls on the
									// low-score side.
									String key = xmlParser.getAttributeValue(null, "index");
									Logger.log(tag,"EvaluatorResult word index:" + key);
									if (key != null) {
										keyValue = new KeyValue();
										keyValue.setKey(key);
										String weight = xmlParser.getAttributeValue(null, "total_score");
										Logger.log(tag,"EvaluatorResult word total_score:" + weight);
										float score = 0;
										if(weight!=null)
											score = Float.parseFloat(weight);
										keyValue.setWeight(score);
										String value = xmlParser.getAttributeValue(null, "content");
										keyValue.setValue(value);
										Logger.log(tag,"EvaluatorResult word content:" + value);
										wordResults.add(keyValue);
									}
								}
								break;
							case XmlPullParser.TEXT:
								break;
							case XmlPullParser.END_TAG:
								break;
							default:
								break;
							}
							eventType = xmlParser.next();
						}
						// 根据每个单词的得分生成带颜色标注的文本
						Logger.log(tag,"EvaluatorResult evaluateText:" + evaluateText);
						String[] words = evaluateText.split(" ");
						// When the space-split text has exactly as many words as the result, words
						// are paired by position and each gets a trailing space inside its font
						// tag.
						if (words.length == wordResults.size()) {
							for (int k = 0; k < words.length; k++) {
								String value = words[k];
								KeyValue r = wordResults.get(k);
								// Scores above 2 get the first color; 2 or below, or a missing
								// score, get the second.
								if (r.getWeight() > 2f) {
									resultText += "<font color='#69D853'>" + value + " </font>";
								} else {
									resultText += "<font color='#C50A0A'>" + value + " </font>";
								}
							}
						} else {
							// Otherwise each result word is searched case-insensitively from
							// start, and the span from start to the match end is colored, so
							// punctuation before a word joins it: for "Hi, Tom" with words hi and
							// tom, the spans are "Hi" (start becomes 2) and ", Tom". Words not
							// found are skipped and trailing text after the last match is dropped.
							int start = 0;
							for (int i = 0; i < wordResults.size(); i++) {
								KeyValue r = wordResults.get(i);
								int ind = evaluateText.toUpperCase().indexOf(r.getValue().toUpperCase(),start);
								if (ind != -1) {
									String v = evaluateText.substring(start,ind + r.getValue().length());
									start += v.length();
									if (r.getWeight() > 2f) {
										resultText += "<font color='#69D853'>" + v + "</font>";
									} else {
										resultText += "<font color='#C50A0A'>" + v + "</font>";
									}
								}
							}
						}
						if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onResultText(resultText,total_score);
					} catch (Exception e) {
						// Any parse failure ends here and is passed to the listener as an error.
						e.printStackTrace();
						if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onError2(-1, e.toString());
					}
				}
			}).start();
			
		}

		@Override
		public void onError(SpeechError error) {
			Logger.log(tag,"SpeechError:" + error.getErrorCode() + "," + error.getErrorDescription());
			if(WeSpeechEvaluator.this.listener != null) WeSpeechEvaluator.this.listener.onError2(error.getErrorCode(), error.getErrorDescription());
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
    };
    
    /**
     * Configures the global AIConfig first, then builds create parameters for either the cloud
     * server or the three local cores, and hands them to createCore; recording starts only from
     * createCore's completion callback.
     */
    protected void initEngine() {

        configAI();
        Log.d("initAIEngine","isVadLoad: "+vadEnabled);
        CoreCreateParam coreCreateParam = null;
        if (cloud) {

            // The same connect and server timeout values are passed to the constructor and set
            // again through the setters.
            coreCreateParam = new CoreCreateParam(LanvatiaConfig.serverUrl, 20, 60,vadEnabled);
            coreCreateParam.setCloudConnectTimeout(20);
            coreCreateParam.setCloudServerTimeout(60);
        } else {
            String AppPath = FileHelper.getFilesDir(context).getAbsolutePath();
            Log.d(tag, "resDir:" + AppPath);
            List<NativeResource> nativeResources = new ArrayList<NativeResource>();
            // Local mode loads only the sentence, word and prediction score cores, so en_sent_rec
            // and en_sent_child are available only in cloud mode unless the engine supports them
            // otherwise.
            nativeResources.add(new NativeResource(CoreType.en_sent_score));
            nativeResources.add(new NativeResource(CoreType.en_word_score));
            nativeResources.add(new NativeResource(CoreType.en_pred_score));
            coreCreateParam = new CoreCreateParam(nativeResources,vadEnabled);
        }

        try {
            Log.d(tag, "new cfgText:" + coreCreateParam.getCoreCreateParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createCore(coreCreateParam);
    }

    /**
     * Sets keys, user id and the provision, VAD, record and resource paths on the AIConfig
     * singleton, all under the app files directory; it runs before each engine creation.
     */
    protected void configAI() {

        AIConfig aiConfig = AIConfig.getInstance();
        aiConfig.setAppKey(LanvatiaConfig.appId);
        aiConfig.setSecretKey(LanvatiaConfig.appSecret);
        aiConfig.setUserId("example_user");
        aiConfig.setProvisionFile(FileHelper.getFilesDir(context).getAbsolutePath() + "/" + LanvatiaConfig.engineProvision);
        aiConfig.setVadRes(FileHelper.getFilesDir(context).getAbsolutePath() + "/vad/bin/vad.0.9/vad.0.9.bin");
        aiConfig.setRecordFilePath(FileHelper.getFilesDir(context).getAbsolutePath() + "/Records");
        aiConfig.setResdirectory(FileHelper.getFilesDir(context).getAbsolutePath() + "/Resources");

    }

    /**
     * Creation is asynchronous; on success the engine is stored and recording starts immediately
     * with the text stored by the latest startEvaluating call.
     */
    protected void createCore(CoreCreateParam coreCreateParam) {
        coreService.initCore(context, coreCreateParam, new OnCreateProcessListener() {
            @Override
            public void onError(int type, final ErrorCode.ErrorMsg errorMsg) {
                // Creation errors are logged and passed to the listener; engine stays
                // null, so the next CSKJ call tries to create it again.
                Log.d("inside initCore", errorMsg.getReason());
                if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onError2(errorMsg.getErrorId(),errorMsg.getDescription());
            }

            @Override
            public void onCompletion(final int type, Engine en) {
                WeSpeechEvaluator.this.engine = en;
                WeSpeechEvaluator.this.startRecording(WeSpeechEvaluator.this.evaluateText);
                Log.d(tag, "Engine created :" + engine);
                new android.os.Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }
    
    /**
     * Stops any running session of the previous backend, picks the backend and category, and
     * starts it; a null category is treated as empty and falls to the sentence category.
     */
    public void startEvaluating(String text,String EVA_ENGINE,String EVA_CATEGORY,SpeechEvaluatorListener theListener){
    	if(EVA_CATEGORY==null)EVA_CATEGORY="";
    	if(EVA_ENGINE==null)EVA_ENGINE="";
    	// This first stop uses the previously stored evaluatorType, so a session of the old
    	// backend is stopped before the type is overwritten.
    	stopEvaluating();
    	evaluatorType=WeSpeechEvaluatorType.IFLY;
    	// Any engine name other than lanvatia, including null, falls back to iFly.
    	if(EVA_ENGINE.equalsIgnoreCase("lanvatia"))evaluatorType=WeSpeechEvaluatorType.CSKJ;
    	this.listener=theListener;
		evaluateText=text;
		// The second stop runs against the newly chosen backend, after the listener and text have
		// been replaced.
		stopEvaluating();
		if(evaluatorType==WeSpeechEvaluatorType.IFLY){
			if(speechEvaluator == null) initIFlyEvaluator();
	    	// Category names are matched case-insensitively; chapter and words have their own iFly
	    	// categories and everything else uses read_sentence, overriding whatever category the
	    	// previous call set.
	    	if(EVA_CATEGORY.equalsIgnoreCase("chapter")){
	    		speechEvaluator.setParameter("category", "read_syllable"); // 跟读短文
		    	speechEvaluator.startEvaluating(evaluateText, null, evaluatorListener);
	    	}else if(EVA_CATEGORY.equalsIgnoreCase("words")){
	    		speechEvaluator.setParameter("category", "read_word"); // 跟读单词
		    	speechEvaluator.startEvaluating(evaluateText, null, evaluatorListener);
	    	}else{
	    		speechEvaluator.setParameter("category", "read_sentence"); // 跟读句子
		    	speechEvaluator.startEvaluating(evaluateText, null, evaluatorListener);
	    	}
	    	
		}else if(evaluatorType==WeSpeechEvaluatorType.CSKJ){
			// Lanvatia adds two categories, en_sent_rec and child; an unknown category scores as a
			// sentence.
			if(EVA_CATEGORY.equalsIgnoreCase("chapter")){
				coreType = CoreType.en_pred_score; // en.pred.score 跟读短文
	        }else if(EVA_CATEGORY.equalsIgnoreCase("words")){
	        	coreType = CoreType.en_word_score; // en.word.score 跟读单词
	        }else if(EVA_CATEGORY.equalsIgnoreCase("en_sent_rec")){
	        	coreType = CoreType.en_sent_rec; // 发音识别
	        }else if(EVA_CATEGORY.equalsIgnoreCase("child")){
	        	coreType = CoreType.en_sent_child; // 儿童跟读
	        }else{
	        	coreType = CoreType.en_sent_score; // 跟读句子
	        }
	    	
	    	// Create Engine
			if (engine == null) {
				initEngine();
			} else {
				startRecording(this.evaluateText);
			}
		}
    }
    
    public void stopEvaluating(){
    	if(evaluatorType==WeSpeechEvaluatorType.IFLY){
    		if(speechEvaluator!=null && speechEvaluator.isEvaluating()){
    			speechEvaluator.stopEvaluating();
    		}
		}else if(evaluatorType==WeSpeechEvaluatorType.CSKJ){
			stopRecording();
		}
    }
    
    /**
     * Returns false when no backend has been chosen yet or its evaluator or engine does not exist.
     */
    public Boolean isEvaluating(){
    	if(evaluatorType==WeSpeechEvaluatorType.IFLY){
    		if(speechEvaluator != null){
    			return speechEvaluator.isEvaluating();
    		}
		}else if(evaluatorType==WeSpeechEvaluatorType.CSKJ){
			if(engine!=null){
				return engine.isRunning();
			}
		}
    	return false;
    }
    
    /**
     * Stops the current session, then destroys whichever backends were created.
     */
    public void release(){
        stopEvaluating();
    	if(engine!=null){
    		engine.destory();
    	}
    	if(speechEvaluator!=null){
    		speechEvaluator.destroy();
    		speechEvaluator=null;
    	}
	}

	/**
	 * Requires engine and coreType to be set; the VAD flag given to the constructor is overridden
	 * by setVadEnable(false), and sound intensity is enabled so TYPE_VOLUME callbacks carry a
	 * sound_intensity value.
	 */
	public void startRecording(String coreText) {
    	
        Log.d(tag,"isVadLoaded: "+vadEnabled);
        CoreLaunchParam coreLaunchParam = new CoreLaunchParam(cloud, coreType, coreText,vadEnabled);
        coreLaunchParam.getRequest().setRank(Rank.rank100);
        coreLaunchParam.setVadEnable(false);
        coreLaunchParam.setSoundIntensityEnable(true);

        try {
            Log.d("WordSentPred", "coreLaunchParam: "+coreLaunchParam.getCoreLaunchParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        coreService.recordStart(context, engine, -1, coreLaunchParam, new OnLaunchProcessListener() {
            @Override
            public void onBeforeLaunch(long duration) {
                Log.d(tag, "duration: " + duration);
            }

            @Override
            public void onAfterLaunch(int type, JsonResult result, RecordFile rf) {
                // Both a normal result and a redo result are treated as final: the recording is
                // kept for replay and the listener is told a result is ready.
                if (type == OnLaunchProcessListener.TYPE_RESULT || type==OnLaunchProcessListener.TYPE_REDO_RESULT) { // After Launch
                    recordFile = rf;
                    if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onResultReady();
                    
                    try {
                        JSONObject js = new JSONObject(result.toString());
                        int overall = 0;
                        if (js.has("result")) {
                            JSONObject jo = js.getJSONObject("result");
                            // Recognition mode reports the recognized text and its confidence
                            // instead of an overall score, falling back to the target text when
                            // nothing was recognized.
                            if (coreType == CoreType.en_sent_rec) { // 发音识别
                                int confidence = jo.optInt("conf");
                                String txt = jo.optString("rec", "");
                                if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onResultText(txt.length()>0?txt:evaluateText,confidence);
                                return;
                            }
                            // overall stays 0 when the JSON has no result object.
                            overall = jo.optInt("overall", 0);
                        }

                        // Prediction scoring yields a per-word option list; every other core type
                        // yields highlighted text, or the plain target text when highlighting
                        // returns an empty string.
                        if (coreType == CoreType.en_pred_score) {
                            List<ChoiceOption> wordScores = LanvatiaResultParser.getWordScores(js,evaluateText,coreType,cloud);
                            if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onPredictionResults(wordScores,overall);
                        }else{
                            String highlighted = LanvatiaResultParser.highlight(js,evaluateText,coreType,cloud);
                            if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onResultText(highlighted.length()>0?highlighted:evaluateText,overall);
                        }

                    } catch (Exception e) {
                        Global.logException(e);
                        if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onError2(-1,e.toString());
                    }

                } else if (type==OnLaunchProcessListener.TYPE_VOLUME){    // On Volume
                    try{
                        JSONObject object  = new JSONObject(result.toString());
                        if(object.has("sound_intensity")) {
                            int volume = object.optInt("sound_intensity");
                            Log.d(tag, "onRealTimeVolume: " + volume);
                            if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onVolumeChanged2(volume);
                        }
                    }catch (Exception e){
                        Global.logException(e);
                    }
                }
            }

            @Override
            public void onError(int type, ErrorCode.ErrorMsg errorMsg) {
                Log.d("inside Error", "ErrorId : " + errorMsg.getErrorId() + "Reason : " + errorMsg.getReason());
                Log.d("inside Error", "Desc : " + errorMsg.getDescription() + "Suggest : " + errorMsg.getSuggest());
                if(WeSpeechEvaluator.this.listener!=null)WeSpeechEvaluator.this.listener.onError2(errorMsg.getErrorId(),errorMsg.getDescription());
            }

            @Override
            public void onRealTimeVolume(double v) {
            }
        });
    }
	
	/**
	 * isRecording is cleared even when there is no engine to stop.
	 */
	protected void stopRecording(){
		isRecording=false;
        if(engine==null)return;
        Log.d(tag,"engine isRunning " + engine.isRunning());
        coreService.recordStop(engine);
	}
	
	/**
	 * Replays the audio of the last Lanvatia result only; the iFly backend has no replay here, and
	 * isReplaying is cleared when playback completes.
	 */
	public void startReplay(){
		if(evaluatorType==WeSpeechEvaluatorType.CSKJ){
			File audioFile = recordFile.getRecordFile();
	        coreService.replayStart(context, audioFile, new OnReplayListener() {
	            @Override
	            public void onBeforeReplay(long l) {
	                // Ready to Replay
	            }
	
	            @Override
	            public void onAfterReplay(int i) {
	                //Replay Completed
	                isReplaying = false;
	            }
	
	            @Override
	            public void onError(int i, ErrorCode.ErrorMsg errorMsg) {
	            }
	        });
		}
	}
	
	/**
	 * Stops replay only when the current backend is Lanvatia.
	 */
	public void stopReplay(){
		if(evaluatorType==WeSpeechEvaluatorType.CSKJ){
			coreService.replayStop();
		}
	}

}
