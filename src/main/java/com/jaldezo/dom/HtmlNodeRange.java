/*
 * Holds a mutable range between two nodes of one HtmlDocument, where either end may be unset and
 * each end is inclusive or exclusive, built through chained with methods that return this.
 * Membership tests compare document indexes through isAfter and isBefore, then add an end node
 * itself when that end is inclusive. At least one end must be set before any test runs.
 */
package com.jaldezo.dom;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;

public class HtmlNodeRange {
    private HtmlNode mStartNode;
    private HtmlNode mEndNode;
    /**
     * Both ends start exclusive, even from the two-node constructor: new HtmlNodeRange(a, b)
     * excludes a and b until withStartIncluded or withEndIncluded.
     */
    private boolean mStartInclusive = false;
    private boolean mEndInclusive = false;

    public HtmlNodeRange() {
    }

    public HtmlNodeRange(HtmlNode startNode, HtmlNode endNode) {
        checkNotNull(startNode);
        checkNotNull(endNode);
        checkArgument(startNode.getHtmlDocument() == endNode.getHtmlDocument());

        this.mStartNode = startNode;
        this.mEndNode = endNode;
    }

    public Optional<HtmlNode> getStartNode() {
        return optionalOf(mStartNode);
    }

    public Optional<HtmlNode> getEndNode() {
        return optionalOf(mEndNode);
    }

    /**
     * Turns an unset end, held as null, into absent.
     */
    private <T> Optional<T> optionalOf(T obj) {
        if (obj == null) {
            return Optional.absent();
        }
        return Optional.of(obj);
    }

    /**
     * The document check runs against the end only when it is set; with the matching check in the
     * end setters and the constructor, both ends always share one document.
     */
    public HtmlNodeRange withIncludedStartNode(HtmlNode node) {
        checkNotNull(node);

        if (this.mEndNode != null) {
            checkArgument(node.getHtmlDocument() == this.mEndNode.getHtmlDocument());
        }

        this.mStartNode = node;
        this.mStartInclusive = true;

        return this;
    }

    public HtmlNodeRange withIncludedEndNode(HtmlNode node) {
        checkNotNull(node);

        if (this.mStartNode != null) {
            checkArgument(node.getHtmlDocument() == this.mStartNode.getHtmlDocument());
        }

        this.mEndNode = node;
        this.mEndInclusive = true;

        return this;
    }

    public HtmlNodeRange withExcludedStartNode(HtmlNode node) {
        checkNotNull(node);

        if (this.mEndNode != null) {
            checkArgument(node.getHtmlDocument() == this.mEndNode.getHtmlDocument());
        }

        this.mStartNode = node;
        this.mStartInclusive = false;

        return this;
    }

    public HtmlNodeRange withExcludedEndNode(HtmlNode node) {
        checkNotNull(node);

        if (this.mStartNode != null) {
            checkArgument(node.getHtmlDocument() == this.mStartNode.getHtmlDocument());
        }

        this.mEndNode = node;
        this.mEndInclusive = false;

        return this;
    }

    /**
     * Only flips inclusiveness of an existing start; with no start set, checkState throws
     * IllegalStateException.
     */
    public HtmlNodeRange withStartIncluded() {
        checkState(this.mStartNode != null);
        this.mStartInclusive = true;

        return this;
    }

    public HtmlNodeRange withEndIncluded() {
        checkState(this.mEndNode != null);
        this.mEndInclusive = true;

        return this;
    }

    public HtmlNodeRange withStartExcluded() {
        checkState(this.mStartNode != null);
        this.mStartInclusive = false;

        return this;
    }

    public HtmlNodeRange withEndExcluded() {
        checkState(this.mEndNode != null);
        this.mEndInclusive = false;

        return this;
    }

    /**
     * Example: start at index 3 exclusive, end at index 7 inclusive; index 5 is after 3 and before
     * 7, so true; the end node itself fails the index test but is inclusive and identical, so
     * true; the start node gives false. An unset end counts as unbounded, and a node from another
     * document throws IllegalArgumentException in isAfter.
     */
    public boolean isNodeInRange(HtmlNode node) {
        checkNotNull(node);
        checkState(this.mStartNode != null || this.mEndNode != null);

        boolean afterStart = this.mStartNode == null ? true : node.isAfter(this.mStartNode);
        boolean beforeEnd = this.mEndNode == null ? true : node.isBefore(this.mEndNode);

        if (afterStart && beforeEnd) {
            return true;
        }

        // Endpoints match by identity, so another HtmlNode with the same index is not taken for
        // the end.
        if (this.mStartInclusive && node == this.mStartNode) {
            return true;
        }
        if (this.mEndInclusive && node == this.mEndNode) {
            return true;
        }

        return false;
    }

    /**
     * Before the range means an index below the start, or being the excluded start itself; with no
     * start set, nothing is before.
     */
    public boolean isNodeBeforeRange(HtmlNode node) {
        checkNotNull(node);
        checkState(this.mStartNode != null || this.mEndNode != null);

        boolean beforeStart = this.mStartNode != null && node.isBefore(this.mStartNode);

        if (beforeStart) {
            return true;
        }
        if (!this.mStartInclusive && node == this.mStartNode) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of isNodeBeforeRange: an index past the end, or the excluded end itself; with no end
     * set, nothing is after.
     */
    public boolean isNodeAfterRange(HtmlNode node) {
        checkNotNull(node);
        checkState(this.mStartNode != null || this.mEndNode != null);

        boolean afterEnd = this.mEndNode != null && node.isAfter(this.mEndNode);

        if (afterEnd) {
            return true;
        }
        if (!this.mEndInclusive && node == this.mEndNode) {
            return true;
        }

        return false;
    }
}
