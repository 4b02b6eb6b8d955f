package com.jaldezo.dom;

/**
 * A display mode for an {@link HtmlNode}.
 */
public interface ElementTreeDisplayable {

    /**
     * Set the node display mode.
     *
     * @param dispMode the display mode
     */
    public void setDisplayMode(HtmlNodeDisplayMode dispMode);

    /**
     * Get the node display mode.
     *
     * @return the display mode
     */
    public HtmlNodeDisplayMode getDisplayMode();

    /**
     * Remove all the display attributes of this element.
     */
    public void removeAllDisplayAttributes();

    /**
     * Set a display attribute of this element.
     *
     * @param name the name of the attribute.
     * @param value the value of the attribute.
     */
    public void setDisplayAttribute(String name, String value);

    /**
     * Remove the given display attribute from the node.
     *
     * @param name the name of the display attribute
     */
    public void removeDisplayAttribute(String name);

    /**
     * Create a display version of the current {@link HtmlNode}.
     * This includes the open, content, and close tags as well as
     * any attributes that have been added/removed.
     *
     * @return the new string representation.
     */
    public String toDisplayString();
}
