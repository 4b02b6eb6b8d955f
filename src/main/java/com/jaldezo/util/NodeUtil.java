/*
 * Static predicates that classify an HtmlNode by its name, its raw HTML, its children or its
 * parent chain. Each method rejects a null argument with a NullPointerException from checkNotNull,
 * then only reads the node.
 */
package com.jaldezo.util;

import com.jaldezo.dom.HtmlNode;
import com.google.common.base.Optional;

import static com.google.common.base.Preconditions.checkNotNull;

public final class NodeUtil {

    //can't instantiate
    private NodeUtil() {}

    /**
     * A name that begins with "#", such as "#text", marks a non-element node; element names are
     * compared as plain strings.
     */
    public static boolean isContentNode(HtmlNode node) {
        checkNotNull(node);
        return node.getName().startsWith("#");
    }

    public static boolean isTextNode(HtmlNode node) {
        checkNotNull(node);
        return "#text".equals(node.getName());
    }

    public static boolean isEmptyTextNode(HtmlNode node) {
        checkNotNull(node);
        // Whitespace-only text counts as empty, because trim removes leading and trailing
        // characters up to the space, so "  \n" becomes "".
        return "#text".equals(node.getName()) && node.getRawHtml().trim().isEmpty();
    }

    public static boolean hasName(HtmlNode node, String name) {
        checkNotNull(name);
        checkNotNull(node);
        return name.equals(node.getName());
    }

    public static boolean hasAncestor(HtmlNode node, String ancestorName) {
        checkNotNull(node);
        checkNotNull(ancestorName);

        // The walk starts at the parent, so the node's own name never matches, and a node with no
        // parent returns false.
        Optional<HtmlNode> ancestor = node.getParent();
        while (ancestor.isPresent()) {
            if (ancestor.get().getName().equals(ancestorName)) {
                return true;
            }
            ancestor = ancestor.get().getParent();
        }
        return false;
    }

    /**
     * Content nodes count as empty. An element with no children is non-empty only if its raw HTML
     * ends with its own closing tag: a "p" node with "<p></p>" gives false, while a "br" node with
     * "<br>" gives true.
     */
    public static boolean isNodeTypeEmpty(HtmlNode node) {
        checkNotNull(node);
        if (isContentNode(node)) {
            return true;
        }
        if (!node.getChildren().isEmpty()) {
            return false;
        }
        String html = node.getRawHtml();
        String closingTag = "</" + node.getName() + ">";
        if (html.endsWith(closingTag)) {
            return false; //then the node has no children and is not directly closed
        }
        return true; //no closing tag at the end, so the element is of an empty type
    }
}
