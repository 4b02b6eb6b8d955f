/*
 * Builds a tree of HtmlNode objects over jsoup Nodes, each carrying token metrics for itself and
 * its child blocks, a display mode and its own editable set of display attributes. Each child
 * constructor appends the new node to its parent's child deque, so child order is construction
 * order; the sibling lookups, toText and toDisplayString all walk that deque. Document-order tests
 * compare only the index given at construction, and only between nodes of the same HtmlDocument.
 * toDisplayString rebuilds markup from display modes and display attributes, while toText joins
 * the HTML of text nodes with spaces.
 */
package com.jaldezo.dom;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.jaldezo.histogram.TagType;
import com.jaldezo.util.ImmutableDeque;
import com.jaldezo.util.ImmutableList;
import com.jaldezo.util.NodeUtil;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Node;

public class HtmlNode implements ElementTreeDisplayable {

    private final HtmlDocument mHtmlDoc;
    private final Node mNode;
    private final Optional<HtmlNode> mParent;
    /**
     * Written only by child constructors; getChildren passes it to ImmutableDeque instead of
     * returning it.
     */
    private final Deque<HtmlNode> mChildren = new LinkedList<>();
    /**
     * No setter here fills this; package code writes the counts through HtmlNodeMetrics'
     * package-private methods.
     */
    private final HtmlNodeMetrics mMetrics = new HtmlNodeMetrics();
    /**
     * One entry per child block, added through addChildBlockMetrics, addAllChildBlockMetrics or
     * the list from getMutableChildBlockMetrics.
     */
    private final List<HtmlNodeMetrics> mChildBlocksMetrics = new LinkedList<>();
    /**
     * Counts for child content outside those blocks; the article ranker weights this and each
     * block entry separately.
     */
    private final HtmlNodeMetrics mChildNoBlockMetrics = new HtmlNodeMetrics();
    /**
     * New nodes render fully until a caller changes the mode.
     */
    private HtmlNodeDisplayMode mDisplayMode = HtmlNodeDisplayMode.DISPLAY;
    /**
     * Filled from the jsoup attributes in the constructors, so display edits land in this separate
     * Attributes object while hasAttribute and getAttributeValue keep reading the jsoup node's own
     * attributes.
     */
    private final Attributes mDisplayAttributes = new Attributes();
    /**
     * Used only as an ordering key by isAfter and isBefore; two nodes with equal indexes are
     * neither before nor after each other.
     */
    private final int mIdxInDoc;

    /**
     * Child constructor: the parent must be built first, and this node lands at the tail of its
     * children.
     */
    HtmlNode(Node node, HtmlNode parent, int idxInDoc, HtmlDocument doc) {
        checkNotNull(node);
        checkNotNull(parent);
        checkNotNull(doc);
        mNode = node;
        mParent = Optional.of(parent);
        mHtmlDoc = doc;
        mIdxInDoc = idxInDoc;
        mDisplayAttributes.addAll(node.attributes());
        // Writes the parent's field directly, since getChildren hands out only an ImmutableDeque.
        parent.mChildren.add(this);
    }

    /**
     * Root constructor: with an absent parent, both sibling lookups return absent.
     */
    HtmlNode(Node node, int idxInDoc, HtmlDocument doc) {
        checkNotNull(node);
        checkNotNull(doc);
        mNode = node;
        mParent = Optional.absent();
        mHtmlDoc = doc;
        mIdxInDoc = idxInDoc;
        mDisplayAttributes.addAll(node.attributes());
    }

    public HtmlNodeMetrics getMetrics() {
        return mMetrics;
    }

    public HtmlNodeMetrics getChildNoBlockMetrics() {
        return mChildNoBlockMetrics;
    }

    public List<HtmlNodeMetrics> getChildrenBlockMetrics() {
        // Callers outside the package get this ImmutableList; package code edits the list through
        // getMutableChildBlockMetrics.
        return new ImmutableList<HtmlNodeMetrics>(mChildBlocksMetrics);
    }

    List<HtmlNodeMetrics> getMutableChildBlockMetrics() {
        return mChildBlocksMetrics;
    }

    void addChildBlockMetrics(HtmlNodeMetrics metrics) {
        checkNotNull(metrics);
        mChildBlocksMetrics.add(metrics);
    }

    void addAllChildBlockMetrics(Collection<HtmlNodeMetrics> metrics) {
        checkNotNull(metrics);
        mChildBlocksMetrics.addAll(metrics);
    }

    int getIdxInDoc() {
        return mIdxInDoc;
    }

    Node getJsoupNode() {
        return mNode;
    }

    public HtmlDocument getHtmlDocument() {
        return mHtmlDoc;
    }

    public Optional<HtmlNode> getParent() {
        return mParent;
    }

    public int getCountForTerm(String term) {
        checkNotNull(term);
        return mMetrics.getCountForTerm(term);
    }

    public int getNumTokens() {
        return mMetrics.getNumTokens();
    }

    public int getNumTextTokens() {
        return mMetrics.getNumTextTokens();
    }

    public int getNumDivTokens() {
        return mMetrics.getNumDivTokens();
    }

    public int getNumTextLinkTokens() {
        return mMetrics.getNumTextLinkTokens();
    }

    public int getNumTextListItemTokens() {
        return mMetrics.getNumTextListItemTokens();
    }

    public String getName() {
        return mNode.nodeName();
    }

    public String getRawHtml() {
        return mNode.outerHtml();
    }

    public Deque<HtmlNode> getChildren() {
        return new ImmutableDeque<HtmlNode>(mChildren);
    }

    public boolean hasAttribute(String attrName) {
        checkNotNull(attrName);
        return mNode.attributes().hasKey(attrName);
    }

    public String getAttributeValue(String attrName) {
        checkNotNull(attrName);
        return mNode.attributes().get(attrName);
    }

    /**
     * Walks the parent's children from the end; on meeting this node by identity, the next element
     * of that backward walk is the child just before it, and a first child runs the loop out and
     * gets absent.
     */
    public Optional<HtmlNode> getLeftSibling() {
        Optional<HtmlNode> parent = this.mParent;
        if (!parent.isPresent()) {
            return Optional.absent();
        }
        Iterator<HtmlNode> children = parent.get().getChildren().descendingIterator();

        while (children.hasNext()) {
            HtmlNode child = children.next();
            if (child == this && children.hasNext()) {
                HtmlNode leftSibling = children.next();
                return Optional.of(leftSibling);
            }
        }
        return Optional.absent();
    }

    /**
     * Mirror of getLeftSibling walking forward, so a last child gets absent.
     */
    public Optional<HtmlNode> getRightSibling() {
        Optional<HtmlNode> parent = this.getParent();
        if (!parent.isPresent()) {
            return Optional.absent();
        }
        Iterator<HtmlNode> children = parent.get().getChildren().iterator();

        while (children.hasNext()) {
            HtmlNode child = children.next();
            if (child == this && children.hasNext()) {
                HtmlNode firstRightSibling = children.next();
                return Optional.of(firstRightSibling);
            }
        }
        return Optional.absent();
    }

    /**
     * Starts from the parent, so a node is never its own descendant; ancestors are matched by
     * identity.
     */
    public boolean isDescendantOf(HtmlNode node) {
        checkNotNull(node);
        Optional<HtmlNode> parent = this.getParent();

        while (parent.isPresent()) {
            if (parent.get() == node) {
                return true;
            }
            parent = parent.get().getParent();
        }
        return false;
    }

    public boolean isAfter(HtmlNode node) {
        checkNotNull(node);
        // Nodes of different documents throw IllegalArgumentException here, as in isBefore.
        checkArgument(this.mHtmlDoc == node.getHtmlDocument());

        return this.mIdxInDoc > node.getIdxInDoc();
    }

    public boolean isBefore(HtmlNode node) {
        checkNotNull(node);
        checkArgument(this.mHtmlDoc == node.getHtmlDocument());

        return this.mIdxInDoc < node.getIdxInDoc();
    }

    public String toText() {
        StringBuilder text = new StringBuilder();
        toText(this, text);
        return text.toString();
    }

    /**
     * Pre-order walk that puts a space before every child, text or not; a non-text node whose two
     * text children render as "a" and "b" yields " a b".
     */
    private void toText(HtmlNode node, StringBuilder text) {
        if (NodeUtil.isTextNode(node)) {
            text.append(node.getRawHtml());
        }
        for (HtmlNode childNode : node.getChildren()) {
            text.append(" ");
            toText(childNode, text);
        }
    }

    public void setDisplayMode(HtmlNodeDisplayMode displayMode) {
        checkNotNull(displayMode);
        mDisplayMode = displayMode;
    }

    public HtmlNodeDisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayAttribute(String attrName, String attrValue) {
        checkNotNull(attrName);
        checkNotNull(attrValue);
        mDisplayAttributes.put(attrName, attrValue);
    }

    public void removeDisplayAttribute(String attrName) {
        checkNotNull(attrName);
        if (mDisplayAttributes.hasKey(attrName)) {
            mDisplayAttributes.remove(attrName);
        }
    }

    public void removeAllDisplayAttributes() {
        // Iterates a copy, so removing from mDisplayAttributes skips nothing.
        for (Attribute attr : mDisplayAttributes.asList()) {
            mDisplayAttributes.remove(attr.getKey());
        }
    }

    public String toDisplayString() {
        StringBuilder displayString = new StringBuilder();
        toDisplayString(this, displayString);
        return displayString.toString();
    }

    /**
     * NOT_DISPLAY drops the node and its whole subtree; a content node in DISPLAY emits its raw
     * jsoup HTML, ignoring display attributes; an empty-type DISPLAY node gets one self-closing
     * tag and its children are skipped; other DISPLAY nodes wrap their children in opening and
     * closing tags; DISPLAY_ONLY_CHILDREN emits the children with no tags of its own, content node
     * or not.
     */
    private void toDisplayString(HtmlNode node, StringBuilder displayStr) {
        if (node.mDisplayMode == HtmlNodeDisplayMode.NOT_DISPLAY) {
            return;
        }
        if (NodeUtil.isContentNode(node) && node.mDisplayMode == HtmlNodeDisplayMode.DISPLAY) {
            displayStr.append(node.getRawHtml());
            return;
        }

        boolean nodeEmpty = NodeUtil.isNodeTypeEmpty(node);
        if (node.mDisplayMode == HtmlNodeDisplayMode.DISPLAY && nodeEmpty) {
            addTag(node, displayStr, TagType.EMPTY);
            return;
        }
        if (node.mDisplayMode == HtmlNodeDisplayMode.DISPLAY && !nodeEmpty) {
            addTag(node, displayStr, TagType.OPENING);
        }

        // Reads mChildren directly, in construction order.
        for (HtmlNode child : node.mChildren) {
            toDisplayString(child, displayStr);
        }

        if (node.mDisplayMode == HtmlNodeDisplayMode.DISPLAY && !nodeEmpty) {
            addTag(node, displayStr, TagType.CLOSING);
        }
    }

    /**
     * Example: an img node with display attribute src="a.png" as EMPTY gives <img src="a.png"/>,
     * and a div as CLOSING gives </div>; closing tags never carry attributes.
     */
    private void addTag(HtmlNode node, StringBuilder tagBuilder, TagType tagType) {
        tagBuilder.append("<");

        if (tagType == TagType.CLOSING) {
            tagBuilder.append("/");
        }
        tagBuilder.append(node.getName());

        if ((tagType == TagType.OPENING || tagType == TagType.EMPTY)
                && node.mDisplayAttributes.size() > 0) {
            tagBuilder.append(" ");
            // jsoup's Attributes.html() puts a space before each attribute, so it is trimmed to
            // avoid a double space after the explicit one.
            tagBuilder.append(node.mDisplayAttributes.html().trim());
        }

        if (tagType == TagType.EMPTY) {
            tagBuilder.append("/");
        }

        tagBuilder.append(">");
    }

}
