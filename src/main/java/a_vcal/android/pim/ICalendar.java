package a_vcal.android.pim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads vCalendar/iCalendar text into a tree of components (VCALENDAR holding VEVENTs ...), each
 * with its properties by name. Folded lines (starting with a space or tab) are joined.
 */
public class ICalendar {

    /** Thrown when the text is no well-formed calendar. */
    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    /** One BEGIN/END block. */
    public static class Component {
        private final String name;
        private final LinkedHashMap<String, List<Property>> properties =
                new LinkedHashMap<String, List<Property>>();
        private final List<Component> children = new ArrayList<Component>();

        public Component(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The nested components, in input order (empty when there are none). */
        public List<Component> getComponents() {
            return children;
        }

        public Set<String> getPropertyNames() {
            return properties.keySet();
        }

        /** The properties of that name, in input order, or an empty list. */
        public List<Property> getProperties(String propertyName) {
            List<Property> list = properties.get(propertyName);
            return list == null ? Collections.<Property>emptyList() : list;
        }

        void addProperty(Property property) {
            List<Property> list = properties.get(property.getName());
            if (list == null) {
                list = new ArrayList<Property>();
                properties.put(property.getName(), list);
            }
            list.add(property);
        }
    }

    /** One "NAME;PARAMS:VALUE" line; the parameters are not kept. */
    public static class Property {
        private final String name;
        private final String value;

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Parses the text, which must begin with BEGIN:VCALENDAR, and returns that component. Fails on
     * text before it, a property or END outside any component, a line without ':' and a
     * component left open.
     */
    public static Component parseCalendar(String text) throws FormatException {
        Component root = null;
        LinkedList<Component> open = new LinkedList<Component>();
        for (String line : unfold(text == null ? "" : text)) {
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new FormatException("Expected NAME:VALUE in line: " + line);
            }
            String value = line.substring(colon + 1);
            String head = line.substring(0, colon);
            int semicolon = head.indexOf(';');
            String name = (semicolon < 0 ? head : head.substring(0, semicolon)).trim().toUpperCase(Locale.US);
            if ("BEGIN".equals(name)) {
                Component component = new Component(value.trim().toUpperCase(Locale.US));
                if (open.isEmpty()) {
                    if (root != null || !"VCALENDAR".equals(component.getName())) {
                        throw new FormatException("Expected BEGIN:VCALENDAR");
                    }
                    root = component;
                } else {
                    open.getLast().getComponents().add(component);
                }
                open.addLast(component);
            } else if (open.isEmpty()) {
                throw new FormatException("Line outside of a component: " + line);
            } else if ("END".equals(name)) {
                open.removeLast();
            } else {
                open.getLast().addProperty(new Property(name, value));
            }
        }
        if (root == null || !open.isEmpty()) {
            throw new FormatException("Expected a complete VCALENDAR");
        }
        return root;
    }

    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        for (String raw : text.split("\r\n|\r|\n")) {
            if (!lines.isEmpty() && raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + raw.substring(1));
            } else {
                lines.add(raw);
            }
        }
        return lines;
    }
}
