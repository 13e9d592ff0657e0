/*
 * Turns language strings into display names and flag emoji. getLocaleName splits off an optional
 * region after a hyphen and reduces the language part to a 2-letter code with convertToISO639_1.
 * That is a lookup in ALPHA3_TO_ISO639_1_MAP, or else the first two letters. It then searches the
 * system locales for that code. getLocaleFlag pulls a country out of a pattern such as
 * "fi_FI.UTF-8" and turns its letters into two Unicode regional indicator symbols.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Language utilities.
 *
 * See ISO 3166 country code 2 characters
 */
public class LanguageUtils {

    public static final String TAG = "LanguageUtils";

    /**
     * Returns locales (language) representation in string form.
     *
     * @param languageString Locale string information (language) for the content.
     */
    public static String getLocaleName(String languageString) {
        // Holds the region after the hyphen; it stays empty without one and is the fallback
        // result.
        String locale = "";
        try {
            String languageCode = "";

            if (languageString.contains("-")) {
                String[] languageStringTokens = languageString.split("-");
                // A 2-letter language code, e.g. "fin" becomes "fi".
                languageCode = convertToISO639_1(languageStringTokens[0].toLowerCase());
                // Only tokens 0 and 1 are used, so "en-US-x" keeps "US". For "fi-" split drops the
                // empty token, this line throws, and the method returns "fi-" unchanged.
                locale = languageStringTokens[1]; // region
            }

            // ALPHA3
            if (languageCode.equals("")) {
                // Reached when there is no hyphen, so the whole string is the code: "ger" maps to
                // "de", and "English" falls back to "en". A string shorter than two characters
                // makes substring throw, and the input is returned.
                languageCode = convertToISO639_1(languageString.toLowerCase());
            }
            // Get all available locales from the system
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale loc : locales) {
                // matches treats languageCode as a regular expression over the whole language;
                // letter codes act as an exact match, and the first matching locale wins.
                if (loc.getLanguage().matches(languageCode)) {
                    return loc.getDisplayLanguage(loc);
                }
            }
        }
        catch (Exception e) {
            // A null argument also lands here and is returned as null below.
            LogUtils.e(TAG, "Failed in getting locale: " + e);
        }
        // Use the region, or the given string, if locale cant be found
        if (!locale.equals("")) {
            return locale;
        }
        else {
            return languageString;
        }
    }

    public static String getLocaleFlag(String languageString) {
        // The dot before UTF-8 is unescaped and find searches anywhere, so "fi_FI-UTF-8" also
        // yields "fi" and "FI".
        Pattern p = Pattern.compile("([a-z]{2})_([A-Z]{2}).UTF-8");// ([...]) = capturing group
        Matcher m = p.matcher(languageString);

        if (m.find()) {
            Locale loc =  new Locale(m.group(1), m.group(2));
            String countryCode = loc.getCountry();

            if (!TextUtils.isEmpty(countryCode)) {
                // Each letter is shifted from 'A' (0x41) onto the regional indicator range at
                // 0x1F1E6: 'F' (0x46) gives 0x1F1EB and 'I' gives 0x1F1EE. Both need surrogate
                // pairs, which toChars returns.
                int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
                int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;

                return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
            }
        }

        return "";
    }

    /**
     * Keys are lowercase 3-letter codes. Codes whose first two letters already are the 2-letter
     * code, such as ALPHA3.Finnish, ALPHA3.English and ALPHA3.Greek1, have no entry and use the
     * substring default.
     */
    private static final HashMap<String, String> ALPHA3_TO_ISO639_1_MAP = new HashMap<String, String>(){
        {
            put(ALPHA3.Albanian,ISO639_1.Albanian);
            put(ALPHA3.Bengali,ISO639_1.Bengali);
            put(ALPHA3.Tibetan,ISO639_1.Tibetan);
            put(ALPHA3.Bulgarian,ISO639_1.Bulgarian);
            put(ALPHA3.Czech1,ISO639_1.Czech);
            put(ALPHA3.Czech2,ISO639_1.Czech);
            put(ALPHA3.Chinese,ISO639_1.Chinese);
            put(ALPHA3.German,ISO639_1.German);
            put(ALPHA3.Dutch,ISO639_1.Dutch);
            put(ALPHA3.Greek2,ISO639_1.Greek);
            put(ALPHA3.Esperanto,ISO639_1.Esperanto);
            put(ALPHA3.Estonian,ISO639_1.Estonian);
            put(ALPHA3.Persian,ISO639_1.Persian);
            put(ALPHA3.Irish,ISO639_1.Irish);
            put(ALPHA3.Icelandic,ISO639_1.Icelandic);
            put(ALPHA3.Indonesian,ISO639_1.Indonesian);
            put(ALPHA3.Japanese,ISO639_1.Japanese);
            put(ALPHA3.Latvian,ISO639_1.Latvian);
            put(ALPHA3.Lithuanian,ISO639_1.Lithuanian);
            put(ALPHA3.Malay,ISO639_1.Malay);
            put(ALPHA3.Polish,ISO639_1.Polish);
            put(ALPHA3.Portuguese,ISO639_1.Portuguese);
            put(ALPHA3.Romanian,ISO639_1.Romanian);
            put(ALPHA3.Slovak1,ISO639_1.Slovak);
            put(ALPHA3.Slovak2,ISO639_1.Slovak);
            put(ALPHA3.Swedish,ISO639_1.Swedish);
            put(ALPHA3.Turkish,ISO639_1.Turkish);
            put(ALPHA3.Spanish,ISO639_1.Spanish);
        }
    };

    /**
     * Converts language code to the standard 2-letter ISO 639-1/T language code.
     * @param code Standard 3-letter ISO 639-2/T code
     * @return The standard 2-letter language code.
     */
    private static String convertToISO639_1(String code) {
        // Callers lowercase first to match the keys; "ces" and "cze" both give "cs".
        if (ALPHA3_TO_ISO639_1_MAP.containsKey(code)) {
            return ALPHA3_TO_ISO639_1_MAP.get(code);
        }
        // default value
        return code.substring(0, 2);
    }

    /**
     * 2-letter language code (ISO 639-1).
     */
    public static class ISO639_1 {
        public static final String Spanish 		= "es";
        public static final String Bulgarian 	= "bg";
        public static final String Swedish 		= "sv";
        public static final String Czech 		= "cs";
        public static final String Romanian 	= "ro";
        public static final String Greek 		= "el";
        public static final String Turkish 		= "tr";
        public static final String Portuguese 	= "pt";
        public static final String German		= "de";
        public static final String Slovak		= "sk";
        public static final String Polish 		= "pl";
        public static final String Dutch 		= "nl";
        public static final String Japanese 	= "ja";
        public static final String Persian 		= "fa";
        public static final String Indonesian 	= "id";
        public static final String Bengali 		= "bn";
        public static final String Estonian 	= "et";
        public static final String Latvian 		= "lv";
        public static final String Lithuanian 	= "lt";
        public static final String Malay 		= "ms";
        public static final String Icelandic 	= "is";
        public static final String Albanian 	= "sq";
        public static final String Tibetan 		= "bo";
        public static final String Chinese 		= "zh";
        public static final String Esperanto 	= "eo";
        public static final String Irish 		= "ga";
    }

    /**
     * 3- letter language code (ISO 639-2).
     */
    public static class ALPHA3 {
        /**
         * Greek1 and Greek2 are both listed, but only Greek2 is a map key.
         */
        public static final String English      = "eng";
        public static final String Spanish 		= "spa";
        public static final String Bulgarian 	= "bul";
        public static final String Finnish 		= "fin";
        public static final String Swedish 		= "swe";
        public static final String Czech1 		= "cze";
        public static final String Czech2 		= "ces";
        public static final String Romanian 	= "rum";
        public static final String Greek1 		= "ell";
        public static final String Greek2 		= "gre";
        public static final String Turkish 		= "tur";
        public static final String Portuguese 	= "por";
        public static final String German		= "ger";
        public static final String Slovak1		= "slo";
        public static final String Slovak2		= "slk";
        public static final String Polish 		= "pol";
        public static final String Dutch 		= "dut";
        public static final String Japanese 	= "jpn";
        public static final String Persian 		= "per";
        public static final String Indonesian 	= "ind";
        public static final String Bengali 		= "ben";
        public static final String Estonian 	= "est";
        public static final String Latvian 		= "lav";
        public static final String Lithuanian 	= "lit";
        public static final String Malay 		= "may";
        public static final String Icelandic 	= "ice";
        public static final String Albanian 	= "alb";
        public static final String Tibetan 		= "tib";
        public static final String Chinese 		= "chi";
        public static final String Esperanto 	= "epo";
        public static final String Irish 		= "gle";
    }
}
