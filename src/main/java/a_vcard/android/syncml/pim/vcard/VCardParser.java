package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

import org.apache.commons.codec.net.QuotedPrintableCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard text (versions 2.1 and 3.0) into a VDataBuilder: BEGIN/END lines open and close a
 * record, every other "NAME;PARAMS:VALUE" line becomes a PropertyNode. Folded lines are joined,
 * quoted-printable values are decoded in their CHARSET (or the given charset), and 3.0 escapes
 * (\, \; \n) are undone in the split value. Lines without a ':' are skipped.
 */
public class VCardParser {

    private static final String DEFAULT_CHARSET = "UTF-8";

    public void parse(String data, VDataBuilder builder) {
        parse(data, DEFAULT_CHARSET, builder);
    }

    public void parse(String data, String charset, VDataBuilder builder) {
        if (data == null || builder == null) {
            return;
        }
        for (String line : unfold(data)) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String value = line.substring(colon + 1);
            String name = head[0].trim().toUpperCase(Locale.US);
            name = name.substring(name.lastIndexOf('.') + 1);
            if ("BEGIN".equals(name)) {
                builder.startRecord(value.trim().toUpperCase(Locale.US));
                continue;
            }
            if ("END".equals(name)) {
                builder.endRecord();
                continue;
            }
            PropertyNode node = new PropertyNode();
            node.propName = name;
            for (int i = 1; i < head.length; i++) {
                String param = head[i].trim();
                int eq = param.indexOf('=');
                if (eq < 0) {
                    String bare = param.toUpperCase(Locale.US);
                    if ("QUOTED-PRINTABLE".equals(bare) || "BASE64".equals(bare) || "8BIT".equals(bare)) {
                        node.paramMap.put("ENCODING", bare);
                    } else if (bare.length() > 0) {
                        node.paramMap_TYPE.add(bare);
                    }
                    continue;
                }
                String key = param.substring(0, eq).trim().toUpperCase(Locale.US);
                String val = param.substring(eq + 1).trim();
                if ("TYPE".equals(key)) {
                    for (String type : val.split(",")) {
                        if (type.trim().length() > 0) {
                            node.paramMap_TYPE.add(type.trim().toUpperCase(Locale.US));
                        }
                    }
                } else {
                    node.paramMap.put(key, val);
                }
            }
            String encoding = node.paramMap.get("ENCODING");
            if (encoding != null && "QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
                String cs = node.paramMap.get("CHARSET");
                value = decodeQuotedPrintable(value, cs != null ? cs : charset);
            }
            node.propValue_vector = splitValue(value);
            node.propValue = value;
            builder.addProperty(node);
        }
    }

    /**
     * Splits the text into logical lines: a line starting with a space or tab continues the one
     * before it, and a quoted-printable line ending in '=' continues on the next line.
     */
    private static List<String> unfold(String data) {
        List<String> lines = new ArrayList<String>();
        StringBuilder current = null;
        boolean softBreak = false;
        for (String raw : data.split("\r\n|\r|\n")) {
            if (current != null && (softBreak || (raw.length() > 0
                    && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')))) {
                current.append(softBreak ? raw : raw.substring(1));
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(raw);
            }
            String line = current.toString();
            int colon = line.indexOf(':');
            softBreak = colon > 0 && line.endsWith("=")
                    && line.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
            if (softBreak) {
                current.setLength(current.length() - 1);
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static String decodeQuotedPrintable(String value, String charset) {
        try {
            return new QuotedPrintableCodec().decode(value, charset == null ? DEFAULT_CHARSET : charset);
        } catch (Exception e) {
            // Text that is not valid quoted-printable is kept as it came.
            return value;
        }
    }

    /** Splits a value at each ';' that is not escaped, undoing the \; \, \\ and \n escapes. */
    private static List<String> splitValue(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }
}
