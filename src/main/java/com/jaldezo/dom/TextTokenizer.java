/*
 * Splits a text string into terms; the article ranker tokenizes page titles with it.
 */
package com.jaldezo.dom;

public interface TextTokenizer {

    String[] tokenize(String text);
}
