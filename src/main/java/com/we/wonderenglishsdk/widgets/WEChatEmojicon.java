package com.we.wonderenglishsdk.widgets;

/**
 * One emoticon: the text that stands for it in a message, and its picture, a drawable resource id
 * (Integer) or an image file path (String).
 */
public class WEChatEmojicon {
    private String emoji;
    private Object icon;

    public WEChatEmojicon(String emoji, Object icon) {
        this.emoji = emoji;
        this.icon = icon;
    }

    public String getEmoji() {
        return emoji;
    }

    public Object getIcon() {
        return icon;
    }
}
