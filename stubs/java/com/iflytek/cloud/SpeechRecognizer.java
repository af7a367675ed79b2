/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): the dictation recogniser. Not a rebuilt
 * recogniser: it records through AudioRecord (ListeningSession), reports volume and the begin and end of speech,
 * writes asr_audio_path, and delivers one last result. Naming words needs a real recogniser, which no served
 * package offers, so the result holds no words (ws is empty).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> params = new HashMap<String, String>();
    private ListeningSession session;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    /**
     * A null value removes the parameter; PARAMS with null clears them all.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (session != null) {
            session.cancel();
        }
        session = new ListeningSession(new HashMap<String, String>(params)) {
            @Override
            void onVolume(int volume, byte[] data) {
                listener.onVolumeChanged(volume, data);
            }

            @Override
            void onBegin() {
                listener.onBeginOfSpeech();
            }

            @Override
            void onEnd() {
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
            }

            @Override
            void onError(SpeechError error) {
                listener.onError(error);
            }
        };
        return session.start();
    }

    public boolean isListening() {
        return session != null && session.running;
    }

    public void stopListening() {
        if (session != null) {
            session.stop();
        }
    }

    public void cancel() {
        if (session != null) {
            session.cancel();
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
