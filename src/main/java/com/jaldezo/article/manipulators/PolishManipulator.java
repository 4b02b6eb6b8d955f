package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.util.NodeUtil;

/**
 * Strips every display attribute (class, id, style...) except from anchors and images, whose
 * urls the body needs.
 */
public final class PolishManipulator implements HtmlNodeManipulator {

    private static final PolishManipulator INSTANCE = new PolishManipulator();

    private PolishManipulator() { }

    public static PolishManipulator getInstance() {
        return INSTANCE;
    }

    @Override
    public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
        // Anchors and images keep all their attributes, class and style included, not just href
        // and src.
        if(!NodeUtil.hasName(htmlNode, "a") && !NodeUtil.hasName(htmlNode, "img")) {
            htmlNode.removeAllDisplayAttributes();
        }
    }
}
