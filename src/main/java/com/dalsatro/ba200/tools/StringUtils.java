/*
 * Joins a list of strings into one string and splits it back. The separator is the caller's, or
 * SPLIT_DEFAULT_STR when that is null or empty. Both directions return null, not an empty value,
 * for null or empty input.
 */
package com.dalsatro.ba200.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String SPLIT_DEFAULT_STR = "H----H";

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    public static String listToString(List<String> list, String split) {
        String result = null;
        // A null or empty list gives null, not an empty string.
        if (list == null || list.isEmpty()) {
            return result;
        } else {
            if (StringUtils.isEmpty(split)) {
                split = SPLIT_DEFAULT_STR;
            }
            StringBuilder sb = new StringBuilder();
            for (String str : list) {
                sb.append(str).append(split);
            }
            // Each element is followed by the separator, so the last one is cut off: [a, b] with
            // "," builds "a,b," and ends as "a,b". A null element is appended as the text null.
            sb.delete(sb.length() - split.length(), sb.length());
            result = sb.toString();
        }
        return result;
    }

    public static String listToString(List<String> list) {
        return StringUtils.listToString(list, SPLIT_DEFAULT_STR);
    }

    public static List<String> stringToList(String listStr, String split) {
        List<String> list = null;
        if(listStr == null || listStr.isEmpty()) {
            return list;
        } else {
            if(StringUtils.isEmpty(split)) {
                split = SPLIT_DEFAULT_STR;
            }
            // The separator is taken literally, and trailing empty strings are dropped, so
            // "a,b,," splits to [a, b]. Round trips lose trailing empty elements, and elements
            // that contain the separator.
            String[] tempArray = listStr.split(Pattern.quote(split));
            // When every piece is empty, as when the input is just the separator, split returns an
            // empty array and the method returns null.
            if(tempArray != null && tempArray.length > 0) {
                list = new ArrayList<String>();
                for(String str : tempArray) {
                    list.add(str);
                }
            }
        }
        return list;
    }

    public static List<String> stringToList(String listStr) {
        return StringUtils.stringToList(listStr, SPLIT_DEFAULT_STR);
    }
}
