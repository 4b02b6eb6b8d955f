/*
 * Mutable token counters and a case-insensitive term multiset for one node or block, written by
 * package code and read publicly. Counts change through the set and add methods or by summing a
 * whole object in with add, and newCopy gives an independent snapshot. setNumTokens and
 * setNumTextTokens require the total to be at least each sub-count already stored, so they only
 * reject values when the sub-counts were set first; the add methods check nothing but non-negative
 * input.
 */
package com.jaldezo.dom;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public class HtmlNodeMetrics {

    private int mNumTextTokens = 0;
    private int mNumTextLinkTokens = 0;
    private int mNumTextListItemTokens = 0;
    private int mNumTokens = 0;
    private int mNumDivTokens = 0;
    /**
     * addTerm stores terms lower-cased and getCountForTerm lower-cases its query, so "Paris" and
     * "PARIS" count as one term.
     */
    private final Multiset<String> mTerms = HashMultiset.create();

    HtmlNodeMetrics() {
    }

    /**
     * Besides non-negativity, the total must cover every sub-count already held: with 10 text
     * tokens stored, setNumTokens(8) throws IllegalArgumentException.
     */
    void setNumTokens(int numTokens) {
        checkArgument(numTokens >= 0);
        checkArgument(numTokens >= mNumTextTokens);
        checkArgument(numTokens >= mNumTextLinkTokens);
        checkArgument(numTokens >= mNumTextListItemTokens);
        checkArgument(numTokens >= mNumDivTokens);

        mNumTokens = numTokens;
    }

    void addNumTokens(int numTokens) {
        checkArgument(numTokens >= 0);

        mNumTokens += numTokens;
    }

    /**
     * Checks only the link and list-item counts already set, not the total.
     */
    void setNumTextTokens(int numTextTokens) {
        checkArgument(numTextTokens >= 0);
        checkArgument(numTextTokens >= mNumTextLinkTokens);
        checkArgument(numTextTokens >= mNumTextListItemTokens);
        mNumTextTokens = numTextTokens;
    }

    void addNumTextTokens(int numTextTokens) {
        checkArgument(numTextTokens >= 0);
        mNumTextTokens += numTextTokens;
    }

    void setNumTextLinkTokens(int numTextLinkTokens) {
        checkArgument(numTextLinkTokens >= 0);

        mNumTextLinkTokens = numTextLinkTokens;
    }

    void addNumTextLinkTokens(int numTextLinkTokens) {
        checkArgument(numTextLinkTokens >= 0);
        mNumTextLinkTokens += numTextLinkTokens;
    }

    void setNumTextListItemTokens(int numTextListItemTokens) {
        checkArgument(numTextListItemTokens >= 0);

        mNumTextListItemTokens = numTextListItemTokens;
    }

    void addNumTextListItemTokens(int numTextListItemTokens) {
        checkArgument(numTextListItemTokens >= 0);
        mNumTextListItemTokens += numTextListItemTokens;
    }

    void setNumDivTokens(int numDivTokens) {
        checkArgument(numDivTokens >= 0);

        mNumDivTokens = numDivTokens;
    }

    void addNumDivTokens(int numDivTokens) {
        checkArgument(numDivTokens >= 0);
        mNumDivTokens += numDivTokens;
    }

    void addTerm(String term) {
        // No null check: a null term throws NullPointerException from toLowerCase.
        mTerms.add(term.toLowerCase());
    }

    public int getCountForTerm(String term) {
        checkNotNull(term);
        return mTerms.count(term.toLowerCase());
    }

    public int getNumTokens() {
        return mNumTokens;
    }

    public int getNumTextTokens() {
        return mNumTextTokens;
    }

    public int getNumDivTokens() {
        return mNumDivTokens;
    }

    public int getNumTextLinkTokens() {
        return mNumTextLinkTokens;
    }

    public int getNumTextListItemTokens() {
        return mNumTextListItemTokens;
    }

    /**
     * Adds every counter and term of metrics into this object, leaving metrics unchanged; term
     * counts add up, so a term held twice here and three times there ends at five.
     */
    void add(HtmlNodeMetrics metrics) {
        checkNotNull(metrics);

        mNumDivTokens += metrics.getNumDivTokens();
        mNumTextLinkTokens += metrics.getNumTextLinkTokens();
        mNumTextListItemTokens += metrics.getNumTextListItemTokens();
        mNumTextTokens += metrics.getNumTextTokens();
        mNumTokens += metrics.getNumTokens();
        mTerms.addAll(metrics.mTerms);
    }

    /**
     * The copy gets its own HashMultiset filled by addAll, so later changes to either object never
     * show in the other.
     */
    static HtmlNodeMetrics newCopy(HtmlNodeMetrics metrics) {
        checkNotNull(metrics);

        HtmlNodeMetrics newMetrics = new HtmlNodeMetrics();

        newMetrics.mNumDivTokens = metrics.getNumDivTokens();
        newMetrics.mNumTextLinkTokens = metrics.getNumTextLinkTokens();
        newMetrics.mNumTextListItemTokens = metrics.getNumTextListItemTokens();
        newMetrics.mNumTextTokens = metrics.getNumTextTokens();
        newMetrics.mNumTokens = metrics.getNumTokens();
        newMetrics.mTerms.addAll(metrics.mTerms);

        return newMetrics;
    }
}
