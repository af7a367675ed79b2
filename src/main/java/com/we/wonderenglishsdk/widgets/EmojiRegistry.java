package com.we.wonderenglishsdk.widgets;

import com.we.wonderenglishsdk.R;

/**
 * The emoticons that comment texts may hold, each a bracketed name, drawn in their place.
 */
public class EmojiRegistry {
    private static final WEChatEmojicon[] EMOJICONS = {
            new WEChatEmojicon("[微笑]", R.drawable.we_emoji_smile),
            new WEChatEmojicon("[大笑]", R.drawable.we_emoji_laugh),
            new WEChatEmojicon("[难过]", R.drawable.we_emoji_sad),
    };

    public static WEChatEmojicon[] getEmojicons() {
        return EMOJICONS;
    }
}
