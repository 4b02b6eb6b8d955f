package com.jaldezo.dom;

import com.jaldezo.util.Consumer;
import com.jaldezo.util.NodeUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

/**
 * An html document that is structured in a hierarchal tree structure.
 * This class is mutable and it supports the removing/hiding
 * of nodes based on different criteria.
 *
 */
public class HtmlDocument {

    private Optional<String> mTitle;
    private HtmlNode mRoot;
    private HtmlNode mMaxRankNode;
    private HtmlNodeArticleRanker mNodeRanker;
    private TextTokenizer mTextTokenizer;

    HtmlDocument() {
        mNodeRanker = SimpleHtmlNodeArticleRanker.getInstance();
        mTextTokenizer = SimpleTextTokenizer.getInstance();
    }

    /**
     * Sets the title and builds the node tree, recording the highest-ranked node. Throws
     * IllegalArgumentException when the document has no top-level html element.
     */
    void parse(Document doc) {
        Preconditions.checkNotNull(doc);

        String title = doc.title();
        if(title == null || title.trim().isEmpty()) {
            mTitle = Optional.absent();
        } else {
            mTitle = Optional.of(title);
        }

        Node rootNode = null;
        for(Node node : doc.childNodes()) {
            // If there are several top-level html nodes, the last one wins.
            if("html".equals(node.nodeName())) {
                rootNode = node;
            }
        }
        if(rootNode == null) {
            throw new IllegalArgumentException("The resource at "
                + doc.baseUri() + " is not a valid html document." +
                " Does not contain the body root tag.");
        }

        BuildTreeInfo info = new BuildTreeInfo();
        info = buildTree(rootNode, null, 0, info);

        mRoot = info.node;
        mMaxRankNode = info.nodeMaxRank;
    }

    /**
     * Mutable accumulator shared by the whole recursive build; each with() overwrites fields and
     * returns the same instance, so a caller must read its results before the next recursive call.
     */
    private static class BuildTreeInfo {
        Deque<HtmlNode> nodes;
        HtmlNode node;
        int nodesBuilt;
        double maxRank = 0.0;
        HtmlNode nodeMaxRank;

        public BuildTreeInfo with(Deque<HtmlNode> htmlNodes, int htmlNodesBuilt) {
            nodes = htmlNodes;
            nodesBuilt = htmlNodesBuilt;
            return this;
        }

        public BuildTreeInfo with(HtmlNode htmlNode, int htmlNodesBuilt) {
            node = htmlNode;
            nodesBuilt = htmlNodesBuilt;
            return this;
        }
    }

    private BuildTreeInfo buildTrees(List<Node> nodes, HtmlNode parent, int nodeIdx,
            BuildTreeInfo info) {
        Deque<HtmlNode> htmlNodes = new LinkedList<HtmlNode>();
        int curNodeIdx = nodeIdx;
        for(Node node : nodes) {
            BuildTreeInfo htmlNodeInfo = buildTree(node, parent, curNodeIdx, info);
            HtmlNode htmlNode = htmlNodeInfo.node;
            // nodesBuilt counts the whole subtree, so the next sibling's index follows all of this
            // child's descendants, giving pre-order numbering. Example: a node at index 5 with a
            // 3-node subtree puts the next sibling at index 8.
            curNodeIdx += htmlNodeInfo.nodesBuilt;

            htmlNodes.add(htmlNode);
        }

        int nodesBuilt = curNodeIdx - nodeIdx;
        return info.with(htmlNodes, nodesBuilt);
    }

    private BuildTreeInfo buildTree(Node node, HtmlNode parent, int nodeIdx, BuildTreeInfo info) {
        if("#text".equals(node.nodeName())) {
            HtmlNode textNode = buildTextNode(node, parent, nodeIdx);
            return info.with(textNode, 1);
        } else if("textarea".equals(node.nodeName())) {
            HtmlNode textareaNode = newHtmlNode(node, parent, nodeIdx);
            return info.with(textareaNode, 1);
        }

        List<Node> children = new ArrayList<Node>(node.childNodes().size());
        for(Node child : node.childNodes()) {
            // Scripts, styles, comments, the doctype and head are left out of the tree and of
            // every count.
            if(skip(child)) {
                continue;
            }
            children.add(child);
        }

        HtmlNode htmlNode = newHtmlNode(node, parent, nodeIdx);
        BuildTreeInfo childrenInfo = buildTrees(children, htmlNode, nodeIdx + 1, info);

        HtmlNodeMetrics nodeMetrics = htmlNode.getMetrics();
        for(HtmlNode htmlChild : childrenInfo.nodes) {
            HtmlNodeMetrics childMetrics = htmlChild.getMetrics();
            nodeMetrics.add(childMetrics);

            // Each child element counts as 1 or 2 tag tokens (open, plus close when present), and
            // a div child also adds 2 div tokens.
            int numChildTokens = getNumTrailingTags(htmlChild.getJsoupNode());
            int numChildDivTokens = 0;
            if(NodeUtil.hasName(htmlChild, "div")) {
                numChildDivTokens += 2;
            }
            nodeMetrics.addNumTokens(numChildTokens);
            nodeMetrics.addNumDivTokens(numChildDivTokens);

            calcAndSetChildMetrics(htmlNode, htmlChild, numChildTokens, numChildDivTokens);
        }

        // Ranked after the children are added, so a node's rank includes its whole subtree; ties
        // keep the earlier-finished node, which in post-order is the deeper or earlier one.
        checkAndSetMaxRankNode(htmlNode, info);

        return info.with(htmlNode, childrenInfo.nodesBuilt + 1);
    }

    private void calcAndSetChildMetrics(HtmlNode node, HtmlNode child, int numChildTokens,
            int numChildDivTokens) {
        // A div or article child is kept as its own block with a copy of its metrics; any other
        // child merges its non-block metrics and passes its block metrics up to this node.
        if(NodeUtil.hasName(child, "div") || NodeUtil.hasName(child, "article")) {
            HtmlNodeMetrics metrics = HtmlNodeMetrics.newCopy(child.getMetrics());
            metrics.addNumDivTokens(numChildDivTokens);
            metrics.addNumTokens(numChildTokens);
            node.addChildBlockMetrics(metrics);
        } else {
            HtmlNodeMetrics noBlockMetrics = node.getChildNoBlockMetrics();
            noBlockMetrics.add(child.getChildNoBlockMetrics());
            noBlockMetrics.addNumDivTokens(numChildDivTokens);
            noBlockMetrics.addNumTokens(numChildTokens);
            node.addAllChildBlockMetrics(child.getMutableChildBlockMetrics());
        }
    }

    private HtmlNode buildTextNode(Node node, HtmlNode parent, int nodeIdx) {
        HtmlNode htmlTextNode = newHtmlNode(node, parent, nodeIdx);

        String text = node.outerHtml();
        text = StringEscapeUtils.unescapeHtml(text).trim();
        int numTextTokens = 0;
        boolean isLinkText = false;
        boolean isListItemText = false;

        if(!text.isEmpty()) {
            List<HtmlNode> ancestors = new LinkedList<HtmlNode>();
            Optional<HtmlNode> ancestor = htmlTextNode.getParent();
            while(ancestor.isPresent()) {
                ancestors.add(ancestor.get());
                ancestor = ancestor.get().getParent();
            }

            String[] terms = mTextTokenizer.tokenize(text);
            numTextTokens = terms.length;
            for(String term : terms) {
                htmlTextNode.getMetrics().addTerm(term);
                // Only the nearest a or li ancestor decides, so link text inside a list item
                // counts as link text. The flag does not depend on the term, so this check would
                // only need to run once.
                for(HtmlNode ancestorNode : ancestors) {
                    if(NodeUtil.hasName(ancestorNode, "a")) {
                        isLinkText = true;
                        break;
                    } else if(NodeUtil.hasName(ancestorNode, "li")) {
                        isListItemText = true;
                        break;
                    }
                }
            }
        }

        // This may not have been set if there were no text terms found
        HtmlNodeMetrics metrics = htmlTextNode.getMetrics();
        metrics.setNumTokens(numTextTokens);
        metrics.setNumTextTokens(numTextTokens);
        metrics.setNumDivTokens(0);
        metrics.setNumTextLinkTokens(0);
        metrics.setNumTextListItemTokens(0);
        if(isLinkText) {
            metrics.setNumTextLinkTokens(numTextTokens);
        } else if(isListItemText) {
            metrics.setNumTextListItemTokens(numTextTokens);
        }

        // This is a copy of the child (text) metrics.
        // Add it to the current node so it isn't double counted
        // when parents are added.
        htmlTextNode.getChildNoBlockMetrics().add(metrics);

        return htmlTextNode;
    }

    private void checkAndSetMaxRankNode(HtmlNode htmlNode, BuildTreeInfo info) {
        double nodeRank = mNodeRanker.rank(htmlNode, mTextTokenizer);
        if(info.nodeMaxRank == null || nodeRank > info.maxRank) {
            info.nodeMaxRank = htmlNode;
            info.maxRank = nodeRank;
        }
    }

    private HtmlNode newHtmlNode(Node node, HtmlNode parent, int nodeIdx) {
        HtmlNode htmlNode;
        if(parent == null) {
            htmlNode = new HtmlNode(node, nodeIdx, this);
        } else {
            htmlNode = new HtmlNode(node, parent, nodeIdx, this);
        }
        return htmlNode;
    }

    private int getNumTrailingTags(Node node) {
        // Text and other "#" pseudo-nodes have no tags, so they give 0 tokens.
        if(node.nodeName().startsWith("#")) {
            return 0;
        }

        // With more than one child, a closing tag is assumed without checking.
        if(node.childNodeSize() > 1) {
            return 2;
        }

        String html = node.outerHtml();
        String closingTag = "</" + node.nodeName() + ">";
        // Returns 2 when the serialized html ends with its closing tag, and 1 for void or unclosed
        // elements such as img.
        if(html.lastIndexOf(closingTag) == (html.length() - closingTag.length())) {
            return 2;
        } else {
            return 1;
        }
    }

    private boolean skip(Node node) {
        return "script".equals(node.nodeName()) || "noscript".equals(node.nodeName())
                || "#data".equals(node.nodeName()) || "#comment".equals(node.nodeName())
                || "#doctype".equals(node.nodeName()) || "head".equals(node.nodeName())
                || "style".equals(node.nodeName());
    }

    void setTextTokenizer(TextTokenizer textTokenizer) {
        Preconditions.checkNotNull(textTokenizer);
        mTextTokenizer = textTokenizer;
    }

    void setNodeRanker(HtmlNodeArticleRanker nodeRanker) {
        Preconditions.checkNotNull(nodeRanker);
        mNodeRanker = nodeRanker;
    }

    /**
     * Get the node with the max article rank as found by the
     * {@link HtmlNodeArticleRanker} used to build this
     * {@link HtmlDocument}.
     *
     * @return the node with the highest rank, or
     * {@link com.google.common.base.Optional#absent()} if there is none
     * @throws IllegalStateException if no document has been parsed
     */
    public Optional<HtmlNode> getNodeWithMaxRank() {
        Preconditions.checkState(mRoot != null, "No document parsed.");
        if(mMaxRankNode == null) {
            return Optional.absent();
        }
        return Optional.of(mMaxRankNode);
    }

    /**
     * Get the root node of the document.
     *
     * @return the root node
     * @throws IllegalStateException if no document has been parsed
     */
    public HtmlNode getRootNode() {
        Preconditions.checkState(mRoot != null, "No document parsed.");
        return mRoot;
    }

    /**
     * Get the /head/title value of the html document.
     *
     * @return the title of the document
     */
    public Optional<String> getTitle() {
        return mTitle;
    }

    /**
     * Consume all the nodes in the range provided using a depth-first
     * traversal of the document.
     *
     * @param range the range of node to consume
     * @param consumer the consumer to enact on the nodes in the range
     */
    public void consumeNodesInRange(HtmlNodeRange range, Consumer<HtmlNode> consumer) {
        Preconditions.checkNotNull(range);
        Preconditions.checkNotNull(consumer);
        Preconditions.checkState(mRoot != null, "No document parsed.");

        Deque<HtmlNode> stack = new LinkedList<HtmlNode>();
        stack.push(mRoot);
        while(!stack.isEmpty()) {
            HtmlNode currNode = stack.pop();

            // Pre-order traversal: children are pushed in reverse so the first child pops first.
            // Nodes outside the range are still descended into.
            if(range.isNodeInRange(currNode)) {
                consumer.consume(currNode);
            }

            Iterator<HtmlNode> nodeIt = currNode.getChildren().descendingIterator();
            while(nodeIt.hasNext()) {
                HtmlNode child = nodeIt.next();
                stack.push(child);
            }
        }
    }

    /**
     * Get the nodes in the document that match the provided node name.
     *
     * @param nodeName the name of the node to search for
     * @param range the range to search between
     * @return a possibly empty list of matching nodes
     */
    public List<HtmlNode> getAllNodesByName(String nodeName, HtmlNodeRange range) {
        Preconditions.checkNotNull(nodeName);
        Preconditions.checkState(mRoot != null, "No document parsed.");

        List<HtmlNode> nodes = new LinkedList<HtmlNode>();
        Deque<HtmlNode> stack = new LinkedList<HtmlNode>();
        stack.push(mRoot);
        while(!stack.isEmpty()) {
            HtmlNode currNode = stack.pop();

            if(range.isNodeInRange(currNode) && currNode.getName().equals(nodeName)) {
                nodes.add(currNode);
            }

            Iterator<HtmlNode> nodeIt = currNode.getChildren().descendingIterator();
            while(nodeIt.hasNext()) {
                HtmlNode child = nodeIt.next();
                stack.push(child);
            }
        }

        return nodes;
    }

    /**
     * Get the first node in the document that matches the provided node name
     * using a depth-first traversal of the document.
     *
     * @param nodeName the name of the node to search for
     * @param range the range to search between
     * @return a node if found or {@link com.google.common.base.Optional#absent()} otherwise
     */
    public Optional<HtmlNode> getFirstNodeByName(String nodeName, HtmlNodeRange range) {
        Preconditions.checkNotNull(nodeName);
        Preconditions.checkNotNull(range);
        Preconditions.checkState(mRoot != null, "No document parsed.");

        Deque<HtmlNode> stack = new LinkedList<HtmlNode>();
        stack.push(mRoot);
        while(!stack.isEmpty()) {
            HtmlNode currNode = stack.pop();

            if(range.isNodeInRange(currNode) && currNode.getName().equals(nodeName)) {
                return Optional.of(currNode);
            }

            Iterator<HtmlNode> nodeIt = currNode.getChildren().descendingIterator();
            while(nodeIt.hasNext()) {
                HtmlNode child = nodeIt.next();
                stack.push(child);
            }
        }

        return Optional.absent();
    }

    /**
     * Get the last node in the document that matches the provided node name
     * using a depth-first traversal of the document.
     *
     * @param nodeName the name of the node to search for
     * @param range the range to search between
     * @return a node if found or {@link com.google.common.base.Optional#absent()} otherwise
     */
    public Optional<HtmlNode> getLastNodeByName(String nodeName, HtmlNodeRange range) {
        Preconditions.checkNotNull(nodeName);
        Preconditions.checkNotNull(range);
        Preconditions.checkState(mRoot != null, "No document parsed.");
        HtmlNode node = null;

        Deque<HtmlNode> stack = new LinkedList<HtmlNode>();
        stack.push(mRoot);
        while(!stack.isEmpty()) {
            HtmlNode currNode = stack.pop();
            // Keeps overwriting, so the last match in document order wins, and the whole tree is
            // always walked.
            if(range.isNodeInRange(currNode) && currNode.getName().equals(nodeName)) {
                node = currNode;
            }

            Iterator<HtmlNode> currNodeIt = currNode.getChildren().descendingIterator();
            while(currNodeIt.hasNext()) {
                HtmlNode child = currNodeIt.next();
                stack.push(child);
            }
        }

        if(node == null) {
            return Optional.absent();
        }
        return Optional.of(node);
    }
}
