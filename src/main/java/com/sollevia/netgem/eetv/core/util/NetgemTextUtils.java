/*
 * Text helpers that upper-case the first letter and lower-case the rest, for a single word or for
 * every word of a phrase.
 */
package com.sollevia.netgem.eetv.core.util;

public class NetgemTextUtils {

    private NetgemTextUtils() {
    }

    public static String capitalizeFirstLetterOfEachWord(String string) {
        if (string == null || string.length() < 1) return string;
        // Runs of whitespace collapse to single spaces and every word gets a trailing space, so
        // "hELLO   wORLD" becomes "Hello World ", and input made only of whitespace gives a single
        // space.
        string = string.replaceAll("\\s+", " ").trim();
        StringBuilder sb = new StringBuilder();

        for (String s : string.split(" ")) {
            sb.append(capitalizeFirstLetter(s)).append(" ");
        }

        return sb.toString();
    }

    public static String capitalizeFirstLetter(String string) {
        if (string == null || string.length() < 1) return string;
        // The whole string is lower-cased first, so "mcDONALD" becomes "Mcdonald".
        StringBuilder sb = new StringBuilder(string.toLowerCase());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

        return sb.toString();
    }
}
