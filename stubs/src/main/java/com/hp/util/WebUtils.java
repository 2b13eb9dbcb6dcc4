// Stand-in for a library that this project does not hold: builds XML request bodies.
package com.hp.util;

import java.util.ArrayList;
import java.util.List;

public final class WebUtils {
    private WebUtils() {
    }

    /** An XML element with text and child elements; toString() renders it. */
    public static class Tag {
        private final String name;
        private final List<Tag> children = new ArrayList<Tag>();
        private String text = "";

        public Tag(String name) {
            this.name = name;
        }

        public Tag add(Tag child) {
            children.add(child);
            return this;
        }

        public Tag value(String text) {
            this.text = text;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("<").append(name).append('>');
            sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            for (Tag child : children) {
                sb.append(child);
            }
            return sb.append("</").append(name).append('>').toString();
        }
    }
}
