/*
 * Render choices for HtmlNode.toDisplayString: skip subtree, render fully, or only children.
 */
package com.jaldezo.dom;

public enum HtmlNodeDisplayMode {
    NOT_DISPLAY,
    DISPLAY,
    DISPLAY_ONLY_CHILDREN
}
