/*
 * Collects shared constants: two enums naming event child kinds and root script kinds, and a table
 * that maps sound roles such as click, right or error to bundled raw audio resource ids.
 */
package com.we.wonderenglishsdk.common.consts;

import com.we.wonderenglishsdk.R;

public class AppConstant {

	public enum WeGoEventChildType
	{
		WeGoEventChildTypeClick,
		WeGoEventChildTypeChild,
		WeGoEventChildTypeSelect,
	};

	public enum WeGoRootScriptType
	{
		WeGoRootScriptTypeSystem,
		WeGoRootScriptTypeEvent,
		WeGoRootScriptTypeDataMenu,
		WeGoRootScriptTypeDataList,
		WeGoRootScriptTypeSystemEnd,
	};

	/**
	 * Each value is read from the generated R class, so renaming or removing one of these raw
	 * files breaks compilation here.
	 */
	public static class WeGoSoundRes
	{
		public static final int unitLockSound = R.raw.wego_unitlock;
		public static final int clickSound = R.raw.wego_click;
		public static final int awardSound = R.raw.wego_award;
		public static final int rightSound = R.raw.wego_right;
		public static final int errorSound = R.raw.wego_error;
		public static final int beforeVoiceSound = R.raw.wego_before_voice;
		public static final int gamePerfectSound = R.raw.wego_game_perfect;
		public static final int gameOverSound = R.raw.wego_game_over;
	}
}
