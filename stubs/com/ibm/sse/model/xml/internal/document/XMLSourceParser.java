// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): its lenient parser of
// XML source into the model's nodes, with their regions. Every character ends up in some node as written, so the
// nodes write the same text back; text being typed (unclosed tags, unmatched end tags, open quotes) still parses.
package com.ibm.sse.model.xml.internal.document;

final class XMLSourceParser {

    private XMLSourceParser() {
    }

    static void parse(String s, DocumentImpl doc) {
        int n = s.length();
        NodeImpl cur = doc;
        int textStart = 0;
        int i = 0;
        while (true) {
            int lt = s.indexOf('<', i);
            if (lt < 0) {
                break;
            }
            NodeImpl node = null;
            int end;
            if (s.startsWith("<!--", lt)) {
                end = until(s, "-->", lt + 4);
                node = new CommentImpl(doc, s.substring(lt + 4, Math.max(lt + 4, end - (s.startsWith("-->", end - 3) ? 3 : 0))));
            } else if (s.startsWith("<![CDATA[", lt)) {
                end = until(s, "]]>", lt + 9);
                node = new CDATASectionImpl(doc, s.substring(lt + 9, Math.max(lt + 9, end - (s.startsWith("]]>", end - 3) ? 3 : 0))));
            } else if (s.startsWith("<?", lt)) {
                end = until(s, "?>", lt + 2);
                String body = s.substring(lt + 2, Math.max(lt + 2, end - (s.startsWith("?>", end - 2) ? 2 : 0)));
                int t = 0;
                while (t < body.length() && !Character.isWhitespace(body.charAt(t))) {
                    t++;
                }
                node = new ProcessingInstructionImpl(doc, body.substring(0, t), body.substring(t).trim());
            } else if (s.startsWith("<!", lt)) {
                end = declarationEnd(s, lt + 2);
                int a = skipSpace(s, lt + 2 + (s.regionMatches(true, lt + 2, "DOCTYPE", 0, 7) ? 7 : 0));
                // Only the name is read from the declaration; the public and system identifiers
                // stay in the source text alone, so the node answers null for them, unlike the SSE
                // model, which reads them.
                node = new DocumentTypeImpl(doc, s.substring(a, nameEnd(s, a)));
            } else if (s.startsWith("</", lt)) {
                int nameEnd = nameEnd(s, lt + 2);
                end = tagEnd(s, nameEnd);
                String name = s.substring(lt + 2, nameEnd);
                NodeImpl open = cur;
                while (open instanceof ElementImpl && !open.getNodeName().equals(name)) {
                    open = open.parent;
                }
                if (open instanceof ElementImpl) {
                    text(s, textStart, lt, cur, doc);
                    for (; cur != open; cur = cur.parent) {
                        close(cur, "", lt);
                    }
                    close(cur, s.substring(lt, end), end);
                    cur = cur.parent;
                    textStart = i = end;
                } else {
                    i = lt + 1; // an end tag that closes nothing stays text
                }
                continue;
            } else if (lt + 1 < n && isNameStart(s.charAt(lt + 1))) {
                ElementImpl e = new ElementImpl(doc, s.substring(lt + 1, nameEnd(s, lt + 1)));
                end = attributes(s, e, lt + 1 + e.getNodeName().length());
                e.emptyTag = s.startsWith("/>", end - 2);
                e.startTag = s.substring(lt, end);
                text(s, textStart, lt, cur, doc);
                e.start = lt;
                append(cur, e);
                if (e.emptyTag) {
                    close(e, "", end);
                } else {
                    cur = e;
                }
                textStart = i = end;
                continue;
            } else {
                i = lt + 1; // a '<' that starts nothing stays text
                continue;
            }
            text(s, textStart, lt, cur, doc);
            node.start = lt;
            node.end = end;
            source(node, s.substring(lt, end));
            append(cur, node);
            textStart = i = end;
        }
        text(s, textStart, n, cur, doc);
        for (; cur instanceof ElementImpl; cur = cur.parent) {
            close(cur, "", n);
        }
    }

    /** reads the attributes of a start tag; returns the offset after the tag ('>' or "/>"; before a '<' if unclosed) */
    private static int attributes(String s, ElementImpl e, int j) {
        int n = s.length();
        while (true) {
            j = skipSpace(s, j);
            if (j >= n || s.charAt(j) == '<') {
                return j;
            }
            if (s.charAt(j) == '>') {
                return j + 1;
            }
            if (s.startsWith("/>", j)) {
                return j + 2;
            }
            int nameStart = j;
            while (j < n && !Character.isWhitespace(s.charAt(j)) && "=<>".indexOf(s.charAt(j)) < 0 && !s.startsWith("/>", j)) {
                j++;
            }
            if (j == nameStart) {
                j++; // a stray '/' or '='
                continue;
            }
            AttrImpl a = new AttrImpl(e.owner, s.substring(nameStart, j), "");
            a.start = nameStart;
            int k = skipSpace(s, j);
            if (k < n && s.charAt(k) == '=') {
                k = skipSpace(s, k + 1);
                a.valueStart = k;
                char q = k < n ? s.charAt(k) : 0;
                if (q == '"' || q == '\'') {
                    int close = s.indexOf(q, k + 1);
                    int next = s.indexOf('<', k + 1);
                    if (close < 0 || (next >= 0 && next < close)) {
                        // unclosed quote: the value ends with the last non-blank before the next tag
                        close = next < 0 ? n : next;
                        while (close > k + 1 && Character.isWhitespace(s.charAt(close - 1))) {
                            close--;
                        }
                        a.value = decode(s.substring(k + 1, close));
                        j = close;
                    } else {
                        a.value = decode(s.substring(k + 1, close));
                        j = close + 1;
                    }
                } else {
                    while (k < n && !Character.isWhitespace(s.charAt(k)) && "<>".indexOf(s.charAt(k)) < 0) {
                        k++;
                    }
                    a.value = decode(s.substring(a.valueStart, k));
                    j = k;
                }
            }
            a.end = j;
            if (e.attr(a.getName()) == null) {
                a.element = e;
                e.attributes.add(a);
            }
        }
    }

    private static void text(String s, int from, int to, NodeImpl parent, DocumentImpl doc) {
        if (to > from) {
            TextImpl t = new TextImpl(doc, decode(s.substring(from, to)));
            t.source = s.substring(from, to);
            t.start = from;
            t.end = to;
            append(parent, t);
        }
    }

    private static void append(NodeImpl parent, NodeImpl child) {
        parent.children.add(child);
        child.parent = parent;
    }

    private static void close(NodeImpl element, String endTag, int end) {
        ((ElementImpl) element).endTag = endTag;
        element.end = end;
    }

    private static void source(NodeImpl node, String source) {
        if (node instanceof CharacterDataImpl) {
            ((CharacterDataImpl) node).source = source;
        } else if (node instanceof ProcessingInstructionImpl) {
            ((ProcessingInstructionImpl) node).source = source;
        } else {
            ((DocumentTypeImpl) node).source = source;
        }
    }

    private static int until(String s, String token, int from) {
        int i = s.indexOf(token, from);
        return i < 0 ? s.length() : i + token.length();
    }

    /** the end of a <!...> declaration, past an internal subset in [...] and quoted strings */
    private static int declarationEnd(String s, int i) {
        int depth = 0;
        char quote = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return i + 1;
            }
        }
        return s.length();
    }

    private static int tagEnd(String s, int i) {
        int gt = s.indexOf('>', i);
        int lt = s.indexOf('<', i);
        if (gt < 0 || (lt >= 0 && lt < gt)) {
            return lt < 0 ? s.length() : lt;
        }
        return gt + 1;
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static int nameEnd(String s, int i) {
        while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "<>/=\"'[".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        return i;
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** resolves the predefined entities and character references; others stay as written */
    static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (amp >= 0) {
            sb.append(s, i, amp);
            int semi = s.indexOf(';', amp);
            String name = semi < 0 || semi - amp > 10 ? "" : s.substring(amp + 1, semi);
            String value = null;
            switch (name) {
                case "lt": value = "<"; break;
                case "gt": value = ">"; break;
                case "amp": value = "&"; break;
                case "quot": value = "\""; break;
                case "apos": value = "'"; break;
                default:
                    try {
                        if (name.startsWith("#x")) {
                            value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                        } else if (name.startsWith("#")) {
                            value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                        }
                    } catch (IllegalArgumentException e) {
                        value = null;
                    }
            }
            if (value == null) {
                sb.append('&');
                i = amp + 1;
            } else {
                sb.append(value);
                i = semi + 1;
            }
            amp = s.indexOf('&', i);
        }
        return sb.append(s, i, s.length()).toString();
    }
}
