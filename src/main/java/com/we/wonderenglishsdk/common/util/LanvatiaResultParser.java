/*
 * Turns a speech-scoring result JSON into display data. highlight builds an HTML string that
 * colours words green (pass) or red (fail). getWordScores collects per-word scores as ChoiceOption
 * items. Both methods read "rank" from params.request for benchmark audio and from result
 * otherwise. Missing required keys throw JSONException to the caller.
 */
package com.we.wonderenglishsdk.common.util;

import android.util.Log;

import com.lanvatia.core.CoreType;
import com.we.wonderenglishsdk.model.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanvatiaResultParser {
    /**
     * Creating this instance at class load fills PhoneticMap's shared phoneme table.
     */
    protected static PhoneticMap phonemeMap = new PhoneticMap();

    public static String highlight(JSONObject resultJSON, String analysisText, CoreType coreType, boolean isBenchmarkAudio) throws JSONException {
        String content = "";
        // A missing "overall" counts as 0, so under rank 100 a word-level result with no overall
        // shows red.
        int overall = resultJSON.getJSONObject("result").optInt("overall", 0);
        int rank = isBenchmarkAudio ? resultJSON.getJSONObject("params").getJSONObject("request").getInt("rank") :
                resultJSON.getJSONObject("result").getInt("rank");
        // Core types other than sentence and word scoring return an empty string.
        if (coreType == CoreType.en_sent_score) {
            JSONArray array;
            Log.d("lanvatiaEngineHelper", "CoreType :" + CoreType.en_sent_score.toString());
            Log.d("inside process", String.valueOf(resultJSON.getJSONObject("result").getJSONArray("details").length()));
            array = resultJSON.getJSONObject("result").getJSONArray("details");
            String[] texts = analysisText.split(" ");
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                int score = 0;
                if (array.length() > i) {
                    JSONObject object = (JSONObject) array.get(i);
                    score = object.getInt("score");
                }
                // Rank 100 means a score must exceed 50 to pass. Any other rank only needs a score
                // above 2.
                if ((rank == 100 && score > 50) || (rank != 100 && score > 2)) {
                    // Each word keeps a trailing space inside its font tag, so the joined HTML
                    // reads as spaced text.
                    content += "<font color='#69D853'>" + text + " </font>";
                } else {
                    content += "<font color='#C50A0A'>" + text + " </font>";
                }
            }
        } else if (coreType == CoreType.en_word_score) {
            Log.d("process word", "processResultJson: " + resultJSON.getJSONObject("result").getJSONArray("details").toString());
            if (rank == 100) {
                if (overall > 50) {
                    content = "<font color='#69D853'>" + analysisText + " </font>";
                } else {
                    content = "<font color='#C50A0A'>" + analysisText + " </font>";
                }
            } else {
                if (overall > 2) {
                    content = "<font color='#69D853'>" + analysisText + " </font>";
                } else {
                    content = "<font color='#C50A0A'>" + analysisText + " </font>";
                }
            }
        }

        return content;
    }

    /**
     * Returns an empty list for any core type other than en_pred_score.
     */
    public static List<ChoiceOption> getWordScores(JSONObject resultJSON, String analysisText, CoreType coreType, boolean isBenchmarkAudio) throws JSONException {
        JSONObject json = resultJSON.getJSONObject("result");
        int overall = json.optInt("overall", 0);
        int rank = isBenchmarkAudio ? resultJSON.getJSONObject("params").getJSONObject("request").getInt("rank") :
                resultJSON.getJSONObject("result").getInt("rank");
        List<ChoiceOption> wordScoreList = new ArrayList<>();
        if (coreType == CoreType.en_pred_score) {
            JSONArray array;
            array = resultJSON.getJSONObject("result").getJSONArray("details");
            for (int i = 0; i < array.length(); i++) {
                // Matching ignores case, and a detail whose text is absent from analysisText is
                // skipped. A word that occurs twice always maps to its first occurrence. The label
                // keeps the original casing, and ChoiceOption.index holds the score.
                if (analysisText.toUpperCase().contains(array.getJSONObject(i).getString("text").toUpperCase())) {
                    int score = array.getJSONObject(i).getInt("score");
                    int index = analysisText.toUpperCase().indexOf(array.getJSONObject(i).getString("text").toUpperCase());
                    int endIndex = index + array.getJSONObject(i).getString("text").length();
                    String lebel = analysisText.substring(index, endIndex);
                    ChoiceOption choiceOption = new ChoiceOption();
                    choiceOption.label = lebel;
                    choiceOption.index = score;
                    wordScoreList.add(choiceOption);
                }
            }
        }
        return wordScoreList;
    }

}
