/*
 * Wraps text in a SpannableStringBuilder and makes URLs and 11-digit mobile numbers clickable. URL
 * matches open an ACTION_VIEW intent, and number matches open the dialer. Both use
 * ColorClickableSpan subclasses that capture the matched string. Null or empty text yields an
 * empty builder. An exception while matching is printed, and spans added before it stay in place.
 */
package com.we.wonderenglishsdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.we.wonderenglishsdk.span.ColorClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkifier {

    public static SpannableStringBuilder linkify(String text) {
        SpannableStringBuilder builder;
        if (!TextUtils.isEmpty(text)) {
            builder = new SpannableStringBuilder(text);
            try {
                Pattern urlPattern = Pattern.compile("(http|https|ftp|svn)://([a-zA-Z0-9]+[/?.?])+[a-zA-Z0-9]*\\??([a-zA-Z0-9]*=[a-zA-Z0-9]*&?)*");
                Matcher urlMatcher = urlPattern.matcher(text);
                while (urlMatcher.find()) {
                    final String url = urlMatcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        final ColorClickableSpan span = new ColorClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Uri uri = Uri.parse(url);
                                Context context = view.getContext().getApplicationContext();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Tags the view request with this package name, so the browser can
                                // associate the page with this app.
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                                // The intent starts from the application context rather than an
                                // Activity, so it needs a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        };
                        builder.setSpan(span, urlMatcher.start(), urlMatcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Matches a 1, then one of 3, 4, 5, 7 or 8, then nine digits. There is no word
                // boundary, so any 11-digit run inside a longer number or a URL also matches and
                // gets its own span.
                Pattern pattern = Pattern.compile("[1][34578][0-9]{9}");
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    final String phone = matcher.group();
                    if (!TextUtils.isEmpty(phone)) {
                        ColorClickableSpan phoneClickSpan = new ColorClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Context context = widget.getContext().getApplicationContext();
                                Intent phoneIntent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone));
                                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(phoneIntent);
                            }
                        };

                        builder.setSpan(phoneClickSpan, matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder = new SpannableStringBuilder();
        }

        return builder;
    }
}
