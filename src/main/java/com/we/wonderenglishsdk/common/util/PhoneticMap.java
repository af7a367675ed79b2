/*
 * Builds one static table that maps short lower-case phoneme codes to IPA symbols. The first
 * PhoneticMap constructed fills the table, and every later construction reuses it. Entries are
 * grouped as monophthong vowels, diphthongs, stops and nasals, then fricatives and approximants.
 */
package com.we.wonderenglishsdk.common.util;

import java.util.HashMap;

public class PhoneticMap {
    /**
     * Static, so every PhoneticMap instance shares this single table.
     */
    private static HashMap<String, String> phonemeMap;

    /**
     * Fills the table only when it is still null and otherwise returns early. This keeps repeated
     * construction from redoing the inserts.
     */
    public PhoneticMap() {
        if (phonemeMap == null) {
            phonemeMap = new HashMap<String, String>();

        } else {
            return;
        }
        phonemeMap.put("ih", "ɪ");
        phonemeMap.put("ax", "ə");
        phonemeMap.put("oh", "ɒ");
        phonemeMap.put("uh", "ʊ");
        phonemeMap.put("ah", "ʌ");
        phonemeMap.put("eh", "e");
        phonemeMap.put("ae", "æ");
        phonemeMap.put("iy", "i:");
        phonemeMap.put("er", "ɜ:");
        phonemeMap.put("axr", "ɚ");
        phonemeMap.put("ao", "ɔ:");
        phonemeMap.put("uw", "u:");
        phonemeMap.put("aa", "ɑ:");

        phonemeMap.put("ey", "eɪ");
        phonemeMap.put("ay", "aɪ");
        phonemeMap.put("oy", "ɔɪ");
        phonemeMap.put("aw", "aʊ");
        // Some diphthong symbols are written as Unicode escapes instead of literal characters.
        phonemeMap.put("ow", "\u04d9\u028a");
        phonemeMap.put("ia", "\u026a\u0259");
        phonemeMap.put("ea", "\u025b\u04d9");
        phonemeMap.put("ua", "\u028a\u0259");

        // Most consonant codes map to themselves. The exceptions are ng, hh, th, dh, y, sh, zh, ch
        // and jh, which map to distinct IPA symbols.
        phonemeMap.put("p", "p");
        phonemeMap.put("b", "b");
        phonemeMap.put("t", "t");
        phonemeMap.put("d", "d");
        phonemeMap.put("k", "k");
        phonemeMap.put("g", "g");
        phonemeMap.put("l", "l");
        phonemeMap.put("r", "r");
        phonemeMap.put("m", "m");
        phonemeMap.put("n", "n");
        phonemeMap.put("ng", "ŋ");
        phonemeMap.put("hh", "h");

        phonemeMap.put("s", "s");
        phonemeMap.put("z", "z");
        phonemeMap.put("th", "θ");
        phonemeMap.put("dh", "ð");
        phonemeMap.put("f", "f");
        phonemeMap.put("v", "v");
        phonemeMap.put("w", "w");
        phonemeMap.put("y", "j");
        phonemeMap.put("sh", "ʃ");
        phonemeMap.put("zh", "ʒ");
        phonemeMap.put("ch", "tʃ");
        phonemeMap.put("jh", "dʒ");
    }

}
