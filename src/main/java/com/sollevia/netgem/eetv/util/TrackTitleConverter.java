package com.sollevia.netgem.eetv.util;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Locale;

public class TrackTitleConverter {

    private static ArrayMap<String, String> mMappings;

    private TrackTitleConverter() {
        // empty constructor
    }

    /**
     * Turns an audio track code into an English language name, returning "V.O" unchanged. A
     * mapped code is named through its alias, also where Locale knows the code as another
     * language ("uk" is Ukrainian to Locale). Codes without a mapping come back as Locale names
     * them.
     */
    public static String convertSquadeoTrackTitle(String mTitle) {
        // The mappings are built on the first call.
        if (mMappings == null) {
            populateMappings();
        }

        String res = mTitle;

        if (!"V.O".equalsIgnoreCase(mTitle)) {
            Locale loc = new Locale(mTitle);
            res = loc.getDisplayLanguage(Locale.UK);
            if (TextUtils.isEmpty(res) || res.equals(mTitle) || mMappings.containsKey(mTitle)) {
                if (mMappings.containsKey(mTitle)) {
                    loc = new Locale(mMappings.get(mTitle));
                    res = loc.getDisplayLanguage(Locale.UK);
                }
            }
        }
        return res;
    }

    /**
     * Aliases track codes to codes that Locale can name. Some pairs map both ways, such as "mx"
     * and "mex".
     */
    private static void populateMappings() {
        mMappings = new ArrayMap<>();
        mMappings.put("uk", "eng");
        mMappings.put("du", "dut");
        mMappings.put("tc", "zho");
        mMappings.put("sc", "zho");
        mMappings.put("mx", "mex");
        mMappings.put("us", "usa");
        mMappings.put("mex", "mx");
        mMappings.put("chi", "zh");
        mMappings.put("cym", "cy");
        mMappings.put("fre", "fr");
        mMappings.put("ger", "de");
        mMappings.put("nld", "nl");
        mMappings.put("scc", "sr");
        mMappings.put("scr", "hr");
    }
}
