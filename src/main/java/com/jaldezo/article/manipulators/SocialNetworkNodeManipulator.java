/*
 * Hides social-network widgets such as share, like and follow links and their iframes. Rules are
 * stored per tag name as items whose attribute values act as prefixes. manipulate first checks
 * that the node's tag has any items, then requires every attribute of at least one item to match.
 * It then hides either the node itself or the list the node belongs to. When the node lies after
 * the max-rank range, it also hides every node in a range that starts at that node or list, using
 * a depth-first walk of the document.
 */
package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlDocument;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeDisplayMode;
import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.util.Consumer;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocialNetworkNodeManipulator implements HtmlNodeManipulator {

    private static final String HREF_ATTR = "href";
    private static final String SRC_ATTR = "src";
    private static final String CLASS_ATTR = "class";
    /**
     * Has no state, so one shared instance serves every consumeNodesInRange call that hides each
     * node in a range.
     */
    private static final Consumer<HtmlNode> HIDE_NODE_CONSUMER = new Consumer<HtmlNode>() {
        @Override
        public void consume(HtmlNode node) {
            node.setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
        }
    };

    /**
     * Maps a tag name to its items, so a node is tested only against items filed under its own tag
     * name.
     */
    private final Map<String, List<SocialNetworkItem>> mSocialItems;
    /**
     * Used by addSocialItem because addItem's get-then-put is not atomic; without it, two callers
     * adding the first item for the same tag could each create a list, and one list would
     * overwrite the other.
     */
    private final Lock mLock;

    /**
     * Registers the Facebook items and then the Twitter items; within a tag's list, items are kept
     * in the order they were added.
     */
    public static SocialNetworkNodeManipulator newWithDefaultSocialFilter() {
        SocialNetworkNodeManipulator socialManipulator = new SocialNetworkNodeManipulator();
        socialManipulator.addFacebookItems();
        socialManipulator.addTwitterItems();
        return socialManipulator;
    }

    public SocialNetworkNodeManipulator() {
        mSocialItems = new ConcurrentHashMap<String, List<SocialNetworkItem>>();
        mLock = new ReentrantLock();
    }

    /**
     * Takes no lock itself, so it is called either during factory setup before the instance is
     * shared, or from addSocialItem while holding mLock.
     */
    private void addItem(SocialNetworkItem item) {
        List<SocialNetworkItem> items = mSocialItems.get(item.getTagName());
        if(items == null) {
            items = new CopyOnWriteArrayList<SocialNetworkItem>();
            mSocialItems.put(item.getTagName(), items);
        }
        items.add(item);
    }

    private void addTwitterItems() {
        SocialNetworkItem share = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "http://twitter.com/share");
        SocialNetworkItem follow = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "http://twitter.com/").withAttribute(CLASS_ATTR, "twitter-follow-button");
        SocialNetworkItem hash = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "http://twitter.com/intent/tweet?button_hashtag");
        SocialNetworkItem tweet = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "http://twitter.com/intent/tweet?");
        SocialNetworkItem shareSsl = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "https://twitter.com/share");
        SocialNetworkItem followSsl = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "https://twitter.com/").withAttribute(CLASS_ATTR, "twitter-follow-button");
        SocialNetworkItem hashSsl = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "https://twitter.com/intent/tweet?button_hashtag");
        SocialNetworkItem tweetSsl = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
            "https://twitter.com/intent/tweet?");
        SocialNetworkItem iframe = new SocialNetworkItem("iframe").withAttribute(SRC_ATTR,
            "http://platform.twitter.com/widgets");

        addItem(iframe);
        addItem(share);
        addItem(follow);
        addItem(hash);
        addItem(tweet);
        addItem(shareSsl);
        addItem(followSsl);
        addItem(hashSsl);
        addItem(tweetSsl);
    }

    private void addFacebookItems() {
        SocialNetworkItem like1 = new SocialNetworkItem("div").withAttribute(CLASS_ATTR,
            "fb:like");
        // Has no attributes, so the attribute loop never clears the flag and any fb:like element
        // matches.
        SocialNetworkItem like2 = new SocialNetworkItem("fb:like");
        SocialNetworkItem like3 = new SocialNetworkItem("iframe").withAttribute(SRC_ATTR,
        "http://www.facebook.com/plugins/like.php?");
        SocialNetworkItem like4 = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
        "http://www.facebook.com/plugins/like.php?");
        SocialNetworkItem share = new SocialNetworkItem("a").withAttribute(HREF_ATTR,
        "http://www.facebook.com/sharer.php?");

        addItem(like1);
        addItem(like2);
        addItem(like3);
        addItem(like4);
        addItem(share);
    }

    /**
     * Rejects null with a NullPointerException from checkNotNull.
     */
    public void addSocialItem(SocialNetworkItem item) {
        Preconditions.checkNotNull(item);
        mLock.lock();
        try {
            addItem(item);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
        String tagName = htmlNode.getName();
        // Skips the per-item scan when no item is filed under this tag.
        if(!mSocialItems.containsKey(tagName)) {
            return;
        }
        if(!isSocialNode(htmlNode)) {
            return;
        }

        // When a list node is returned, the whole list is hidden instead of the single node.
        Optional<HtmlNode> listNode = ListUtil.listNodeFor(htmlNode);
        // Inside or before the max-rank range, only the node itself is hidden and later content is
        // left untouched.
        if(!listNode.isPresent() && !maxRankRange.isNodeAfterRange(htmlNode)) {
            htmlNode.setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
        } else if(!listNode.isPresent() && maxRankRange.isNodeAfterRange(htmlNode)) {
            HtmlDocument htmlDoc = htmlNode.getHtmlDocument();

            // The range starts at this node and includes it, and the consumer hides each node that
            // range contains.
            HtmlNodeRange range = new HtmlNodeRange().withIncludedStartNode(htmlNode);
            htmlDoc.consumeNodesInRange(range, HIDE_NODE_CONSUMER);
        } else if(listNode.isPresent() && !maxRankRange.isNodeAfterRange(htmlNode)) {
            listNode.get().setDisplayMode(HtmlNodeDisplayMode.NOT_DISPLAY);
            // Also passes the list to ListUtil.hideListHeader, as is done in the branch after the
            // range.
            ListUtil.hideListHeader(listNode.get());
        } else if(listNode.isPresent() && maxRankRange.isNodeAfterRange(htmlNode)) {
            HtmlDocument htmlDoc = htmlNode.getHtmlDocument();

            HtmlNodeRange range = new HtmlNodeRange().withIncludedStartNode(listNode.get());
            htmlDoc.consumeNodesInRange(range, HIDE_NODE_CONSUMER);

            ListUtil.hideListHeader(listNode.get());
        }
    }

    private boolean isSocialNode(HtmlNode htmlNode) {
        String tagName = htmlNode.getName();
        if(!mSocialItems.containsKey(tagName)) {
            return false;
        }
        List<SocialNetworkItem> socialItems = mSocialItems.get(tagName);
        for(SocialNetworkItem item : socialItems) {
            Iterator<Map.Entry<String, String>> attrs = item.getAttributes().entrySet().iterator();
            boolean socialNode = true;
            // Stops at the first attribute that fails, then moves on to the next item.
            while(attrs.hasNext() && socialNode) {
                Map.Entry<String, String> attr = attrs.next();
                String attrName = attr.getKey();
                String attrVal = attr.getValue();
                if(!htmlNode.hasAttribute(attrName)
                        || !htmlNode.getAttributeValue(attrName).startsWith(attrVal)) {
                    socialNode = false;
                }
            }

            if(socialNode) {
                return true;
            }
        }

        return false;
    }
}
