/*
 * Replaces the href or src of a and img nodes with a display attribute holding an absolute
 * address, resolving other values against the article's URL. It is a stateless singleton, so one
 * instance serves every document.
 */
package com.jaldezo.article.manipulators;

import com.jaldezo.article.Article;
import com.jaldezo.dom.HtmlNode;
import com.jaldezo.dom.HtmlNodeRange;
import com.jaldezo.util.NodeUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A node manipulator for anchor and image nodes that resolves their
 * relative urls against the article url.
 *
 */
public final class URLManipulator implements HtmlNodeManipulator {

    private static final URLManipulator INSTANCE = new URLManipulator();
    private static final String SRC_ATTR = "src";
    private static final String HREF_ATTR = "href";
    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";
    private static final String ANCHOR = "#";

    private URLManipulator() { }

    public static URLManipulator getInstance() {
        return INSTANCE;
    }

    @Override
    public void manipulate(HtmlNode htmlNode, Article article, HtmlNodeRange maxRankRange) {
        // Other tags are left untouched.
        if(!NodeUtil.hasName(htmlNode, "a") && !NodeUtil.hasName(htmlNode, "img")) {
            return; // This isn't a url
        }

        String url = null;
        // href is read before src, and the same order is used when writing, so the result goes
        // back to the attribute it came from.
        if(htmlNode.hasAttribute(HREF_ATTR)) {
            url = htmlNode.getAttributeValue(HREF_ATTR);
        } else if(htmlNode.hasAttribute(SRC_ATTR)) {
            url = htmlNode.getAttributeValue(SRC_ATTR);
        }

        if(url == null) {
            return; // The node doesn't have a url
        }

        if(!url.startsWith(HTTP_PROTOCOL) && !url.startsWith(HTTPS_PROTOCOL)
                && !url.startsWith(ANCHOR)) {
            URL articleUrl = article.getUrl();
            try {
                // Resolve the (potentially relative) url against the article url
                URL objectUrl = new URL(articleUrl, url);
                url = objectUrl.toString();
            } catch (MalformedURLException ex) {
                // A value that cannot be resolved is replaced with an empty string, which is still
                // written below.
                url = "";
            }
        }

        if(htmlNode.hasAttribute(HREF_ATTR)) {
            htmlNode.setDisplayAttribute(HREF_ATTR, url);
        } else if(htmlNode.hasAttribute(SRC_ATTR)) {
            htmlNode.setDisplayAttribute(SRC_ATTR, url);
        }
    }
}
