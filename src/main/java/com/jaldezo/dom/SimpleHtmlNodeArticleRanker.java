/*
 * Singleton ranker that scores only div and article nodes by how text-heavy they are. It ranks the
 * node's non-block child metrics and each child block's metrics with rankMetrics, weights each by
 * its text tokens over the node's total tokens, sums them and scales the sum by the node's text
 * token count to the power 1.6. rankMetrics combines a damped text-to-token ratio, the squared
 * text count and a title-term factor from calcNodeTextRank.
 */
package com.jaldezo.dom;

import static com.google.common.base.Preconditions.checkNotNull;

import com.jaldezo.util.NodeUtil;
import com.google.common.base.Optional;

public final class SimpleHtmlNodeArticleRanker implements HtmlNodeArticleRanker {
    /**
     * Holds no per-call state, so one shared instance serves all callers.
     */
    private static final SimpleHtmlNodeArticleRanker INSTANCE = new SimpleHtmlNodeArticleRanker();
    private static final double TH_SMOOTH = 0.72;

    private SimpleHtmlNodeArticleRanker() {
    }
    

    public static SimpleHtmlNodeArticleRanker getInstance() {
        return INSTANCE;
    }
    
    @Override
    public double rank(HtmlNode node, TextTokenizer tokenizer) {
        checkNotNull(node);
        checkNotNull(tokenizer);

        // Any other node scores 0, as does one with no tokens, which also keeps the weight
        // divisions below off zero.
        if (!NodeUtil.hasName(node, "div") && !NodeUtil.hasName(node, "article")) {
            return 0;
        }

        double numAllTokens = node.getNumTokens();
        if (numAllTokens == 0) {
            return 0;
        }

        HtmlDocument htmlDoc = node.getHtmlDocument();

        HtmlNodeMetrics childMetrics = node.getChildNoBlockMetrics();

        double articleRank = 0;
        double plainRank = rankMetrics(childMetrics, htmlDoc, tokenizer);
        // Example: 40 text tokens out of 200 total gives weight 0.2; the weights need not sum to
        // 1.
        double weight = childMetrics.getNumTextTokens() / numAllTokens;
        articleRank += plainRank * weight;

        for (HtmlNodeMetrics metrics : node.getChildrenBlockMetrics()) {
            int childNumTextTokens = metrics.getNumTextTokens();
            weight = childNumTextTokens / numAllTokens;
            plainRank = rankMetrics(metrics, htmlDoc, tokenizer);

            articleRank += plainRank * weight;
        }

        int numAllTextTokens = node.getNumTextTokens();

        // Example: 100 text tokens scales the sum by 100^1.6, about 1585.
        return articleRank * Math.pow(numAllTextTokens, 1.6);
    }

    private double rankMetrics(HtmlNodeMetrics metrics, HtmlDocument htmlDoc,
            TextTokenizer tokenizer) {
        // filter links and list elements text
        double numHybridTextTokens = metrics.getNumTextLinkTokens()
                + ((metrics.getNumTextListItemTokens() * 2) / 3d);

        // token counts without link and list item text
        double numAllTokens = metrics.getNumTokens() + (15 * metrics.getNumDivTokens()) - numHybridTextTokens;
        // Example: 10 link and 30 list-item tokens give 10 + 20 = 30 hybrid tokens; with 300
        // tokens and 2 divs the total becomes 300 + 30 - 30 = 300, and 150 text tokens become 120,
        // a ratio of 0.4.
        double numTextTokens = metrics.getNumTextTokens() - numHybridTextTokens;

        // ratio of text token count to all token count
        double textRatio = 0.0d;
        // When hybrid text and divs leave no positive total, the ratio stays 0 and so does the
        // rank.
        if (numAllTokens > 0) {
            textRatio = numTextTokens / numAllTokens;
        }
        // if the text ratio reaches 72%, dampen it
        if (textRatio >= TH_SMOOTH) {
            // At the threshold the value is unchanged, so the curve is continuous; a ratio of 1.0
            // becomes cos(0.7), about 0.76.
            textRatio = textRatio * Math.cos(2.5d * (textRatio - TH_SMOOTH));
        }

        double nodeTextRank = calcNodeTextRank(metrics, htmlDoc, tokenizer);
        // Exactly 1 means short text, no title or no title-term hits; all three drop to 0.3, while
        // any hit gives a factor above 1.
        if (nodeTextRank == 1) {
            nodeTextRank = 0.3;
        }

        // Example: ratio 0.4, 120 text tokens and factor 0.3 give 0.0016384 * 14400 * 0.3, about
        // 7.08.
        return Math.pow(textRatio, 7) * Math.pow(numTextTokens, 2) * nodeTextRank;
    }

    private double calcNodeTextRank(HtmlNodeMetrics nodeMetrics, HtmlDocument htmlDoc,
            TextTokenizer tokenizer) {
        // skip ranking short text
        if (nodeMetrics.getNumTextTokens() < 50) {
            return 1;
        }

        Optional<String> titleOpt = htmlDoc.getTitle();
        if (!titleOpt.isPresent()) {
            return 1;
        }

        // trim title after | character
        String title = titleOpt.get();
        // Keeps text before the first '|', so "Story | Site" becomes "Story ".
        if (title.contains("|")) {
            title = title.substring(0, title.indexOf("|"));
        }

        String[] titleTerms = tokenizer.tokenize(title);
        // count title term occurrences at node
        int count = 0;
        for (String term : titleTerms) {
            // Title terms shorter than 4 characters are skipped; matches are case-insensitive
            // through getCountForTerm.
            if (term.length() >= 4) {
                count += nodeMetrics.getCountForTerm(term);
            }
        }

        int numTextTokens = nodeMetrics.getNumTextTokens();
        
        // Text count is at least 50 here, so no division by zero; example: 3 hits in 100 text
        // tokens gives 1 + 6 = 7, ln 7 is about 1.95, and the result is about 1 + 3.79 = 4.79.
        double rank = 1 + ((200d * count) / numTextTokens);

        return 1 + Math.pow(Math.log(rank), 2);
    }
}
