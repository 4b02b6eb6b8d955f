/*
 * Static checks that classify a Token by its exact name or, for TagToken instances, by their
 * opening, closing and empty flags. Each method rejects a null argument through checkNotNull
 * before it reads the token.
 */
package com.jaldezo.util;

import com.jaldezo.histogram.TagToken;
import com.jaldezo.histogram.Token;

import static com.google.common.base.Preconditions.checkNotNull;

public final class TokenUtil {

    //can't instantiate
    private TokenUtil() {}

    public static boolean hasName(Token token, String name) {
        checkNotNull(token);
        checkNotNull(name);
        // Calling equals on the name argument means a token whose getName returns null does not
        // match and does not throw.
        return name.equals(token.getName());
    }

    public static boolean isTextToken(Token token) {
        checkNotNull(token);
        return "#text".equals(token.getName());
    }

    public static boolean isHeaderToken(Token token) {
        checkNotNull(token);
        // Matching is exact and case-sensitive, so only the lowercase names "h1" to "h6" match,
        // and "H1" returns false.
        return "h1".equals(token.getName()) ||
                "h2".equals(token.getName()) ||
                "h3".equals(token.getName()) ||
                "h4".equals(token.getName()) ||
                "h5".equals(token.getName()) ||
                "h6".equals(token.getName());
    }

    public static boolean isTableToken(Token token) {
        checkNotNull(token);
        // Matches the table element and its row, cell and section tags, again only by exact
        // lowercase name.
        return "table".equals(token.getName())   ||
                "td".equals(token.getName())    ||
                "tr".equals(token.getName())    ||
                "th".equals(token.getName())    ||
                "tbody".equals(token.getName()) ||
                "thead".equals(token.getName()) ||
                "tfoot".equals(token.getName());
    }

    public static boolean isOpeningTag(Token token) {
        checkNotNull(token);
        // A token that is not a TagToken is never opening, closing or empty. The instanceof test
        // returns false before the cast is reached, so the cast cannot throw.
        return token instanceof TagToken && ((TagToken) token).isOpening();
    }

    public static boolean isClosingTag(Token token) {
        checkNotNull(token);
        return token instanceof TagToken && ((TagToken) token).isClosing();
    }

    public static boolean isEmptyTag(Token token) {
        checkNotNull(token);
        return token instanceof TagToken && ((TagToken) token).isEmpty();
    }
}
