package com.feed.parser;

/**
 * Stand-in for the feed parser library, which can't be had here: thrown when a feed is not
 * well-formed XML.
 */
public class XmlParseException extends Exception {
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
