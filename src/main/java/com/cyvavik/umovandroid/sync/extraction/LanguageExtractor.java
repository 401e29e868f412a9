package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.service.LanguageService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the texts the server sets for the app, key and value, and hands them to the language
 * service at the end, in place of the ones it kept before.
 */
public class LanguageExtractor extends EntityExtractor {
    private final LanguageService languageService;
    private final Map<String, String> expressions;

    public LanguageExtractor(Context context) {
        languageService = new LanguageService(context);
        // LinkedHashMap keeps the order the keys arrived in. A repeated key keeps its first
        // position but takes the last value.
        expressions = new LinkedHashMap<String, String>();
    }

    @Override
    public void extractRecord(RecordData record) {
        String key = record.getNextString();
        String value = record.getNextString();
        expressions.put(key, value);
    }

    @Override
    public void onExtractEnd() {
        // Saved once, after every record has been read.
        languageService.saveLanguageExpressions(expressions);
    }
}
