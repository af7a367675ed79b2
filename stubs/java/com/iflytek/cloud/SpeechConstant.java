/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): parameter names.
 */
package com.iflytek.cloud;

/**
 * Holds only these few of the SDK's parameter names.
 */
public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String ASR_PTT = "asr_ptt";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
}
