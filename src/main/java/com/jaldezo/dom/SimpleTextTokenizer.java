package com.jaldezo.dom;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Stateless singleton; splits text at every run of characters that are neither letters nor digits
 * and keeps the case of the terms.
 */
public final class SimpleTextTokenizer implements TextTokenizer {
    private static final SimpleTextTokenizer INSTANCE = new SimpleTextTokenizer();
    /**
     * omitEmptyStrings drops the empty terms that leading or trailing separators would leave;
     * javaLetterOrDigit counts letters such as é and ñ.
     */
    private static final Splitter SPLITTER =
            Splitter.on(Pattern.compile("[^\\p{javaLetterOrDigit}]+")).omitEmptyStrings();

    private SimpleTextTokenizer() {
    }

    public static SimpleTextTokenizer getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] tokenize(String text) {
        // Null text throws NullPointerException; empty text gives an empty array.
        checkNotNull(text);
        List<String> terms = SPLITTER.splitToList(text);
        return terms.toArray(new String[terms.size()]);
    }
}
