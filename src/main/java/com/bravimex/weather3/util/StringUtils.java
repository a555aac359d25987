package com.bravimex.weather3.util;

public class StringUtils {

    /**
     * Position of the first occurrence of word in text, or -1 when it is absent or either is null.
     */
    public static int indexOf(String text, String word) {
        if (text == null || word == null) {
            return -1;
        }
        return text.indexOf(word);
    }

    /**
     * The whole part of the number in text, e.g. "21.7" gives 21; 0 when text is null or no number.
     */
    public static int toInt(String text) {
        try {
            return (int) Float.parseFloat(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
