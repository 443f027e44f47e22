package com.Dranetra.Donbass.service;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ICY metadata of a shoutcast stream: a block such as "StreamTitle='Artist - Song';StreamUrl='';".
 */
public class IcyStreamMeta {
    private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';");

    /**
     * Returns each key with its value, for example StreamTitle -> "Artist - Song". Text that is
     * not in key='value'; form is skipped.
     */
    public static Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metadata = new HashMap<>();
        Matcher matcher = FIELD.matcher(metaString);
        while (matcher.find()) {
            metadata.put(matcher.group(1), matcher.group(2));
        }
        return metadata;
    }
}
