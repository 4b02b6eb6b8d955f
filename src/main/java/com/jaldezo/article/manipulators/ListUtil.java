package com.jaldezo.article.manipulators;

import static com.google.common.base.Preconditions.checkNotNull;

import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeDisplayMode;
import com.jaldezo.util.NodeUtil;
import com.google.common.base.Optional;

/**
 * Static helpers for lists (ul, ol) and their headers.
 */
final class ListUtil {

    //can't instantiate
    private ListUtil() {}

    /**
     * The nearest ul or ol ancestor of the node, the node itself excluded.
     */
    static Optional<HtmlNode> listNodeFor(HtmlNode node) {
        checkNotNull(node);
        // The search starts at the parent, so a list node never finds itself; absent when no
        // ancestor is a list.
        Optional<HtmlNode> ancestor = node.getParent();
        while (ancestor.isPresent()) {
            if (isList(ancestor.get())) {
                return ancestor;
            }
            ancestor = ancestor.get().getParent();
        }
        return Optional.absent();
    }

    static boolean isList(HtmlNode node) {
        return NodeUtil.hasName(node, "ul") || NodeUtil.hasName(node, "ol");
    }

    /**
     * Hides the header (h1 to h6) right before the list, skipping empty text nodes.
     */
    static void hideListHeader(HtmlNode listNode) {
        checkNotNull(listNode);
        Optional<HtmlNode> sibling = listNode.getLeftSibling();
        // Only empty text nodes are skipped; any other node in between stops the search, and the
        // header stays.
        while (sibling.isPresent() && NodeUtil.isEmptyTextNode(sibling.get())) {
            sibling = sibling.get().getLeftSibling();
        }
        // matches must cover the whole name, so h1 to h6 qualify and names like h10 or header do
        // not.
        if (sibling.isPresent() && sibling.get().getName().matches("h[1-6]")) {
            sibling.get().setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
        }
    }
}
