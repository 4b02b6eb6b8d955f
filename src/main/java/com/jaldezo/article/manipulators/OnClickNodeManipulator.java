/*
 * Strips the onclick display attribute from each node it is given, leaving the node, its children
 * and its other attributes in place; one shared instance with no state serves every call.
 */
package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;

/**
 * Removes the onclick display attribute of a node; the node itself stays.
 */
public final class OnClickNodeManipulator implements HtmlNodeManipulator {

    private static final OnClickNodeManipulator INSTANCE = new OnClickNodeManipulator();
    private static final String ONCLICK_ATTR = "onclick";

    private OnClickNodeManipulator() { }

    public static OnClickNodeManipulator getInstance() {
        return INSTANCE;
    }

    @Override
    public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
        htmlNode.removeDisplayAttribute(ONCLICK_ATTR);
    }
}
