/*
 * Replaces registered emoji text in a Spannable with ImageSpans. At class load, every emoticon
 * from EmojiRegistry is registered as a quoted, literal regex that maps to its image. The image is
 * either a file path String or an Integer drawable id. addEmojiSpans walks every pattern over the
 * text, and buildEmojiText wraps plain text so it can receive those spans.
 */
package com.we.wonderenglishsdk.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.we.wonderenglishsdk.widgets.EmojiRegistry;
import com.we.wonderenglishsdk.widgets.WEChatEmojicon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Pattern does not override equals, so registering the same text twice adds a second entry
     * instead of replacing the first. HashMap iteration order also decides which overlapping emoji
     * is matched first.
     */
    private static final Map<Pattern, Object> emojiPatterns = new HashMap<Pattern, Object>();

    static {
        WEChatEmojicon[] emojicons = EmojiRegistry.getEmojicons();
        for (int i = 0; i < emojicons.length; i++) {
            registerEmoji(emojicons[i].getEmoji(), emojicons[i].getIcon());
        }
    }

    public static void registerEmoji(String unicode, Object emoji) {
        emojiPatterns.put(Pattern.compile(Pattern.quote(unicode)), emoji);
    }

    /**
     * Returns true if any match was accepted. It returns false as soon as a local file image is
     * missing, which abandons the remaining patterns while keeping spans already set.
     */
    public static boolean addEmojiSpans(Context context, Spannable sb) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Object> entry : emojiPatterns.entrySet()) {
            Matcher m = entry.getKey().matcher(sb);
            while (m.find()) {
                boolean set = true;
                // ImageSpans that lie entirely inside the match are removed so they can be
                // replaced. A span that reaches outside the match means another emoji already
                // covers this text, so the match is skipped.
                for (ImageSpan span : sb.getSpans(m.start(), m.end(), ImageSpan.class)) {
                    if (sb.getSpanStart(span) >= m.start() && sb.getSpanEnd(span) <= m.end()) {
                        sb.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    hasChanges = true;
                    Object value = entry.getValue();
                    // A String that does not start with "http" is treated as a local file path. A
                    // String starting with "http" gets no span, but it still counts as a change.
                    if(value instanceof String && !((String) value).startsWith("http")){
                        File file = new File((String) value);
                        if(file.exists() && !file.isDirectory()){
                            sb.setSpan(new ImageSpan(context.getApplicationContext(), Uri.fromFile(file)), m.start(), m.end(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return false;
                        }

                    }
                    else if (value instanceof Integer){
                        // An Integer value is used as a drawable resource id; other values get no span.
                        sb.setSpan(new ImageSpan(context.getApplicationContext(), ((Integer) value).intValue()), m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }
        }
        return hasChanges;
    }


    /**
     * The boolean from addEmojiSpans is ignored, so the Spannable is returned even if the emoji
     * images are missing.
     */
    public static Spannable buildEmojiText(Context context, CharSequence text) {
        Spannable sb = spannableFactory.newSpannable(text);
        addEmojiSpans(context, sb);
        return sb;
    }
}
