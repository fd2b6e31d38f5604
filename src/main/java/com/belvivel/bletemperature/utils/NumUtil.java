/*
 * Turns a decimal string into English words by recursion: a table lookup below 20, a tens word
 * plus a ones word below 100, and otherwise hundreds plus the remainder. Negative numbers get
 * "minus" in front.
 */
package com.belvivel.bletemperature.utils;

/**
 * Numbers in English words, for speaking readings: "37" gives "thirty seven".
 */
public class NumUtil {
    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    /**
     * Entries 0 and 1 are never read, since numbers below 20 return earlier.
     */
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};

    public static String analyze(String digits) {
        return words(Integer.parseInt(digits));
    }

    private static String words(int n) {
        if (n < 0) {
            return "minus " + words(-n);
        }
        if (n < 20) {
            return ONES[n];
        }
        if (n < 100) {
            return TENS[n / 10] + (n % 10 == 0 ? "" : " " + ONES[n % 10]);
        }
        // For example, 1234 gives words(12) + " hundred " + words(34), which is "twelve hundred
        // thirty four".
        return words(n / 100) + " hundred" + (n % 100 == 0 ? "" : " " + words(n % 100));
    }
}
