package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeDisplayMode;
import com.jaldezo.dom.HtmlNodeRange;

/**
 * Hides lists made mostly of links, such as "related stories", together with their header.
 */
public final class ListNodeManipulator implements HtmlNodeManipulator {

    private static final ListNodeManipulator INSTANCE = new ListNodeManipulator();

    private ListNodeManipulator() { }

    public static ListNodeManipulator getInstance() {
        return INSTANCE;
    }

    /**
     * Example: 3 link tokens of 5 text tokens give 6 > 5, so the list is hidden; exactly half, 3
     * of 6, keeps it.
     */
    @Override
    public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
        // A list is a link list when more than half of its text is link text.
        if(ListUtil.isList(htmlNode)
                && htmlNode.getNumTextLinkTokens() * 2 > htmlNode.getNumTextTokens()) {
            htmlNode.setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
            // The header is hidden only together with its list.
            ListUtil.hideListHeader(htmlNode);
        }
    }
}
