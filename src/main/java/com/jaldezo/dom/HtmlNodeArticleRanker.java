/*
 * Contract for scoring an HtmlNode numerically, with a tokenizer supplied for splitting text.
 */
package com.jaldezo.dom;

public interface HtmlNodeArticleRanker {

    double rank(HtmlNode htmlNode, TextTokenizer tokenizer);
}
