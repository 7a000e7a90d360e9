/*
 * Tells whether a URL is a short video link on clipsite.example, logging each check.
 */
package net.cyrora.app.thatvidieu.helpers;

import android.util.Log;

import java.util.regex.Pattern;

public class PatternMatcher {
    private static final String TAG = PatternMatcher.class.getName();
    private static final Pattern sShortLinkPattern = Pattern.compile("https?://(www\\.)?clipsite.example/(?:[a-z0-9]{1,2}/)?[a-zA-Z0-9\\-\\_]{6}");

    public static boolean isVideoShortLink(String url) {
        boolean result = sShortLinkPattern.matcher(url).matches();
        Log.d(TAG, String.format("isVideoShortLink(%s) returns %s", url, result ? "true" : "false"));
        return result;
    }
}
