package com.jaldezo.article.manipulators;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A social-network widget to hide: a tag name and the prefixes its attribute values start with.
 * An item with no attributes matches every node of its tag.
 */
public class SocialNetworkItem {

    private final String mTagName;
    /**
     * LinkedHashMap keeps the order attributes were added; adding a name again replaces its prefix
     * but keeps its place.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    public SocialNetworkItem(String tagName) {
        mTagName = checkNotNull(tagName);
    }

    /**
     * Returns this so calls can be chained; a null name or prefix throws NullPointerException.
     */
    public SocialNetworkItem withAttribute(String name, String valuePrefix) {
        mAttributes.put(checkNotNull(name), checkNotNull(valuePrefix));
        return this;
    }

    public String getTagName() {
        return mTagName;
    }

    /**
     * Read-only map of attribute name to value prefix, in the order they were added.
     */
    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(mAttributes);
    }
}
