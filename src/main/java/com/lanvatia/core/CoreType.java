/*
 * Defines each assessment, recognition and synthesis mode as an integer code paired with a dotted
 * type string. getCoreType turns a code back into its constant, falling back to en_word_score for
 * anything unknown, and toString yields the dotted string. The codes equal the matching CORE_
 * constants in Core, so a code taken from Core resolves here.
 */
package com.lanvatia.core;

/**
 * 中英文测评模式类型
 * 
 */
public enum CoreType {

	/**
	 * 儿科版单词测评
	 */
	en_word_child(0xB0, "en.word.child"),
	/**
	 * 儿科版句子测评
	 */
	en_sent_child(0xB1, "en.sent.child"),
	/**
	 * 英文单词评测
	 */
	en_word_score(0xC0, "en.word.score"),
	/**
	 * 英文句子评测
	 */
	en_sent_score(0xC1, "en.sent.score"),
	/**
	 * 英文语音评测
	 */
	en_pred_score(0xC2, "en.pred.exam"),
	/**
	 * 中文词评测 
	 */
	cn_word_score(0xC3, "cn.word.score"),
	/**
	 * 中文句子评测
	 */
	cn_sent_score(0xC4, "cn.sent.score"),
	/**
	 * 英文句子识别
	 */
	en_sent_rec(0xC5, "en.sent.rec"),
	/**
	 * 英文句子合成
	 */
	en_sent_syn(0xD5, "en.syn.sent"),
	/**
	 * 中文句子合成
	 */
	cn_sent_syn(0xD6, "cn.syn.sent"),
	/**
	 * 口语考试-短语小炸弹（题型：即问即答、听后复述、视觉复述、重复跟读）
	 */
	en_strn_exam(0xE1, "en.strn.exam"),
	/**
	 * 口语考试-段落小炸弹（题型：看图说话，短文朗读）
	 */
	en_scne_exam(0xE2, "en.scne.exam"),
	/**
	 * 口语考试-问答问句（题型：问答题）
	 */
	en_pqan_exam(0xE3, "en.pqan.exam"),
	/**
	 * 口语考试-三问五答（题型：三问五答）
	 */
	en_q3a5_exam(0xE4, "en.q3a5.exam"),
	/**
	 * 口语考试-话题陈述（题型：话题陈述）
	 */
	en_oesy_exam(0xE5, "en.oesy.exam"),
	/**
	 * 口语考试-图片描述（题型：图片描述）
	 */
	en_pict_exam(0xE6, "en.pict.exam"),
	/**
	 * 口语考试-情景对话（题型：情景对话）
	 */
	en_prtl_exam(0xE7, "en.prtl.exam");

	/**
	 * Integer code; getCoreType needs a case for it, or the constant cannot be recovered from its
	 * code.
	 */
	private int value;

	/**
	 * 获取测评模式的值
	 * @return  测评模式的值
	 */
	public int getValue() {
		return value;
	}

	private String type;

	/**
	 * 获取测试模式名称
	 * @return 测试模式名称
	 */
	public String getType() {
		return type;
	}

	/**
	 * 构造 CoreType
	 * @param value 本地测评模式值
	 * @param type 本地测评模式类型
	 */
	CoreType(int value, String type) {
		this.value = value;
		this.type = type;
	}
	
	/**
	 * 通过 id 获取测评模式，未知的值返回 en_word_score
	 * @param id 测评模式值
	 * @return 测评模式
	 */
	public static CoreType getCoreType(int id) {
		// Covers the code of every constant, so getCoreType(t.getValue()) returns t for each t; a
		// new constant needs its own case here.
		switch (id) {
		case 0xB0:
			return en_word_child;
		case 0xB1:
			return en_sent_child;
		case 0xC0:
			return en_word_score;
		case 0xC1:
			return en_sent_score;
		case 0xC2:
			return en_pred_score;
		case 0xC3:
			return cn_word_score;
		case 0xC4:
			return cn_sent_score;
		case 0xC5:
			return en_sent_rec;
		case 0xD5:
			return en_sent_syn;
		case 0xD6:
			return cn_sent_syn;
		case 0xE1:
			return en_strn_exam;
		case 0xE2:
			return en_scne_exam;
		case 0xE3:
			return en_pqan_exam;
		case 0xE4:
			return en_q3a5_exam;
		case 0xE5:
			return en_oesy_exam;
		case 0xE6:
			return en_pict_exam;
		case 0xE7:
			return en_prtl_exam;
		}
		// Unknown codes fall back to en_word_score, so getCoreType(0xD0) and getCoreType(0xC0)
		// both return it and the caller cannot tell them apart.
		return en_word_score;
	}

	/**
	 * Returns the dotted string instead of the constant name, so en_pred_score prints as
	 * en.pred.exam; name() still gives the constant name.
	 */
	@Override
	public String toString() {
		return type;
	}
}
