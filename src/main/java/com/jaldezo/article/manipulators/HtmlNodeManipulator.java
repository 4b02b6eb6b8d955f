package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;

/**
 * Changes how a node of the article is displayed; called for each node inside the article range.
 */
public interface HtmlNodeManipulator {

    /**
     * @param htmlNode the node to manipulate
     * @param article the article being extracted
     * @param maxRankRange the range of the best-ranked segment
     */
    void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange);
}
