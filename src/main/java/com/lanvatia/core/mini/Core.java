package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.cube.param.CoreParam;

/**
 * 对外引擎接口，实现中英文的云端和本地测评接口
 * 引擎加载成功， 加载失败会通过回调返回 code 和错误信息
 */
public interface Core
{
	/**
	 * 儿科版单词测评
	 */
	public static final int CORE_EN_WORD_CHILD = 0xB0;

	/**
	 * 儿科版句子测评
	 */
	public static final int CORE_EN_SENT_CHILD = 0xB1;

	/**
	 * 英文单词测评
	 */
	public static final int CORE_EN_WORD_SCORE = 0xC0;

	/**
	 * 英文句子测评
	 */
	public static final int CORE_EN_SENT_SCORE = 0xC1;

	/**
	 * 英文语音测评
	 */
	public static final int CORE_EN_PRED_SCORE = 0xC2;

	/**
	 * 中文词测评
	 */
	public static final int CORE_CN_WORD_SCORE = 0xC3;

	/**
	 * 中文句子测评
	 */
	public static final int CORE_CN_SENT_SCORE = 0xC4;

	/**
	 * 英文句子识别测评
	 */
	public static final int CORE_EN_SENT_REC = 0xC5;
	
	/**
	 * 英文句子合成
	 */
	public static final int CORE_EN_SENT_SYNTH = 0xD5;
	
	/**
	 * 中文句子合成
	 */
	public static final int CORE_CN_SENT_SYNTH = 0xD6;
	
	/**
	 * 口语考试-短语小炸弹（题型：即问即答、听后复述、视觉复述、重复跟读）
	 */
	public static final int CORE_EN_STRN_EXAM = 0xE1;
	
	/**
	 * 口语考试-段落小炸弹（题型：看图说话，短文朗读）
	 */
	public static final int CORE_EN_SCNE_EXAM = 0xE2;
	
	/**
	 * 口语考试-问答问句（题型：问答题）
	 */
	public static final int CORE_EN_PQAN_EXAM = 0xE3;
	
	/**
	 * 口语考试-三问五答（题型：三问五答）
	 */
	public static final int CORE_EN_Q3A5_EXAM = 0xE4;
	
	/**
	 * 口语考试-话题陈述（题型：话题陈述）
	 */
	public static final int CORE_EN_OESY_EXAM = 0xE5;
	
	/**
	 * 口语考试-图片描述（题型：图片描述）
	 */
	public static final int CORE_EN_PICT_EXAM = 0xE6;
	
	/**
	 * 口语考试-情景对话（题型：情景对话）
	 */
	public static final int CORE_EN_PRTL_EXAM = 0xE7;
	
	/**
	 * 加载引擎
	 * @param context 上下文，必需
	 * @param callback 回调，根据 code 码分为成功和失败，如果成功， arg[0] 为 Engine; 如果失败，arg[0]为错误信息 ErrorMsg
	 * @param coreParam 引擎配置
	 * @throws Exception 初始化错误
	 */
	public void load(Context context, CoreParam coreParam, Callback callback) throws Exception;
	
	/**
	 * 引擎加载成功或失败的通知
	 * code 值有 {@code 0} 和 {@code 0 以外的值}
	 * <br><br> code = 0 成功，加载的 engine 加载成功<br>
	 * code != 0 失败，加载的 engine 加载失败</br>
	 *
	 */
	public interface Callback{
		/**
		 * @param code 返回执行结果，引擎加载成功 code = 0，引擎加载失败可以通过 data 获取错误信息 ErrorMsg
		 * @param data code 为 0 时是 Engine，否则是 ErrorMsg
		 */
		public void callback(int code, Object... data);
	}
}
