package com.mivorio.dev916422.app1062602;

import com.feed.parser.rules.Rule;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * The feed formats RssService reads, each as the path of its item element and the item's fields,
 * and the parser rules that write those fields through a FeedWriter.
 */
public final class FeedFormats {

    public static class Format {
        final String itemPath;
        final ArrayList<String[]> textFields = new ArrayList<>();
        /**
         * {element, attribute, column, filter attribute, filter prefix, filter value when absent}:
         * the field is taken only when the filter attribute's value starts with the prefix.
         */
        final ArrayList<String[]> attributeFields = new ArrayList<>();
        final ArrayList<String[]> mediaFields = new ArrayList<>();

        Format(String itemPath) {
            this.itemPath = itemPath;
        }

        final void text(String element, String column) {
            textFields.add(new String[]{element, column});
        }
    }

    /**
     * RSS 0.90 and 1.0: items beside the channel under rdf:RDF.
     */
    public static final class RdfFormat extends Format {
        public RdfFormat() {
            super("rdf:RDF/item");
            text("title", "title");
            text("link", "link");
            text("description", "description");
        }
    }

    /**
     * The RSS 1.0 modules' fields of the same items.
     */
    public static final class Rss1Format extends Format {
        public Rss1Format() {
            super("rdf:RDF/item");
            text("dc:date", "pubdate");
            text("content:encoded", "content");
            text("dc:description", "description");
        }
    }

    public static final class Rss2Format extends Format {
        public Rss2Format(boolean allowMedia) {
            super("rss/channel/item");
            text("title", "title");
            text("link", "link");
            text("description", "description");
            text("content:encoded", "content");
            text("pubDate", "pubdate");
            text("dc:date", "pubdate");
            if (allowMedia) {
                mediaFields.add(new String[]{"media:content", "url", "media_link", null, null, null});
                mediaFields.add(new String[]{"media:group/media:content", "url", "media_link", null, null, null});
                mediaFields.add(new String[]{"enclosure", "url", "media_link", "type", "image/", "image/"});
                mediaFields.add(new String[]{"media:thumbnail", "url", "thumb", null, null, null});
                mediaFields.add(new String[]{"media:group/media:thumbnail", "url", "thumb", null, null, null});
            }
        }
    }

    public static final class AtomFormat extends Format {
        public AtomFormat() {
            super("feed/entry");
            text("title", "title");
            text("summary", "summary");
            text("content", "content");
            text("published", "pubdate");
            text("updated", "pubdate");
            attributeFields.add(new String[]{"link", "href", "link", "rel", "alternate", "alternate"});
            mediaFields.add(new String[]{"link", "href", "media_link", "rel", "enclosure", "alternate"});
            mediaFields.add(new String[]{"media:thumbnail", "url", "thumb", null, null, null});
        }
    }

    /**
     * Adds the rules that read the format's items; media fields only when allowMedia. With
     * anywhere, an item is read wherever its element stands, as the format was only guessed from
     * the feed's first bytes; without it, only at the format's path from the document root.
     */
    public void addRules(ArrayList<Rule> rules, Format format, boolean allowMedia, boolean anywhere) {
        final String item = anywhere ? format.itemPath.substring(format.itemPath.lastIndexOf('/') + 1) : "/" + format.itemPath;
        rules.add(new Rule<FeedWriter>(item) {
            @Override
            public void start(FeedWriter writer, Attributes attributes) {
                writer.beginEntry();
            }

            @Override
            public void end(FeedWriter writer, String text) {
                writer.endEntry();
            }
        });
        for (final String[] field : format.textFields) {
            rules.add(new Rule<FeedWriter>(item + "/" + field[0]) {
                @Override
                public void end(FeedWriter writer, String text) {
                    writer.setValue(field[1], text);
                }
            });
        }
        final ArrayList<String[]> attributeFields = new ArrayList<>(format.attributeFields);
        if (allowMedia)
            attributeFields.addAll(format.mediaFields);
        for (final String[] field : attributeFields) {
            rules.add(new Rule<FeedWriter>(item + "/" + field[0]) {
                @Override
                public void start(FeedWriter writer, Attributes attributes) {
                    String filter = field[3] == null ? null : attributes.getValue(field[3]);
                    if (filter == null)
                        filter = field[5];
                    if (filter == null || filter.startsWith(field[4]))
                        writer.setValue(field[2], attributes.getValue(field[1]));
                }
            });
        }
    }
}
