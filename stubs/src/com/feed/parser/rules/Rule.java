package com.feed.parser.rules;

import org.xml.sax.Attributes;

/**
 * Stand-in for the feed parser library's rule, which can't be had here. A rule matches an element
 * by its path of qualified names: "/rss/channel/item" only from the document root, "item/title"
 * at any depth. start sees the element's attributes, end its text.
 */
public abstract class Rule<T> {
    private final String path;

    protected Rule(String path) {
        this.path = path;
    }

    public boolean matches(String elementPath) {
        return path.startsWith("/") ? elementPath.equals(path) : elementPath.endsWith("/" + path);
    }

    public void start(T target, Attributes attributes) {
    }

    public void end(T target, String text) {
    }
}
