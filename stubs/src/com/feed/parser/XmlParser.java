package com.feed.parser;

import com.feed.parser.rules.Rule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stand-in for the feed parser library, which can't be had here: runs its rules over a document
 * with the JDK's SAX parser. Clearing running from another thread ends a parse early.
 */
public class XmlParser<T> {
    public volatile boolean running;
    private final Rule<T>[] rules;

    public XmlParser(Rule<T>[] rules) {
        this.rules = rules;
    }

    public void parse(InputStream in, final T target) throws XmlParseException, IOException {
        running = true;
        final Deque<StringBuilder> texts = new ArrayDeque<>();
        final StringBuilder path = new StringBuilder();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    checkRunning();
                    path.append('/').append(qName);
                    texts.push(new StringBuilder());
                    for (Rule<T> rule : rules)
                        if (rule.matches(path.toString()))
                            rule.start(target, attributes);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (!texts.isEmpty())
                        texts.peek().append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    checkRunning();
                    final String text = texts.pop().toString().trim();
                    for (Rule<T> rule : rules)
                        if (rule.matches(path.toString()))
                            rule.end(target, text);
                    path.setLength(path.lastIndexOf("/"));
                }
            });
        } catch (StoppedException e) {
            // Stopped on request: what was read so far stands.
        } catch (SAXException e) {
            throw new XmlParseException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkRunning() throws SAXException {
        if (!running)
            throw new StoppedException();
    }

    private static final class StoppedException extends SAXException {
    }
}
