/*
 * Collects query parameters from a URL string, including those after a hash route, into a map of
 * decoded keys and values.
 */
package com.talrilio.edu.utils;

import android.net.Uri;

import java.util.HashMap;

public class UrlUtils {

    /**
     * url 中各 ? 之后的参数（到 # 为止，也读 #/page?a=b 形式的路由参数），值已解码
     */
    public static HashMap<String, String> parseUrlParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        // Splitting on every '?' handles hash routes: "a?#/list?title=x" gives "#/list", which the
        // hash cut empties and skips, then "title=x", which yields title to x.
        String[] parts = url.split("\\?");
        for (int i = 1; i < parts.length; i++) {
            String query = parts[i];
            int hash = query.indexOf('#');
            if (hash >= 0) {
                query = query.substring(0, hash);
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A pair without '=' maps to an empty string, and a repeated key keeps the value
                // of its last occurrence.
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(Uri.decode(key), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }
}
