/*
 * Splits the query of a URL into a map of names to UTF-8-decoded values.
 */
package net.cyrora.app.thatvidieu.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static Map<String, String> parseAndDecodeQueryString(String url) throws UnsupportedEncodingException {
        // With no '?', indexOf gives -1, so the whole string is parsed as the query.
        int splitPosition = url.indexOf('?');
        String queryString = url.substring(splitPosition + 1, url.length());
        String[] queryVars = queryString.split("&");
        Map<String, String> result = new HashMap<>();
        for (String queryVar : queryVars) {
            // Limit 2 keeps any later '=' in the value; a name with no '=' maps to "", and a
            // repeated name keeps its last value.
            String[] queryVarSplit = queryVar.split("=", 2);
            result.put(queryVarSplit[0], queryVarSplit.length > 1 ? URLDecoder.decode(queryVarSplit[1], "utf8") : "");
        }
        return result;
    }
}
