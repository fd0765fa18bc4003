// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): formats a node of the
// XML model in place: it goes on its own line, indented one step deeper than its parent, and so does each element
// inside it that has element children. The indent step and line delimiter are those the document already uses
// (else a tab and \n).
package com.ibm.sse.model.xml.format;

import com.ibm.sse.model.format.IStructuredFormatProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class FormatProcessorXML implements IStructuredFormatProcessor {

    public void formatNode(Node node) {
        Node parent = node.getParentNode();
        if (parent == null) {
            return;
        }
        Document doc = node.getOwnerDocument();
        String nl = delimiter(doc);
        // Indent step and line delimiter are read from the document here, while the library's
        // formatter takes them from its formatting preferences.
        String unit = indentUnit(doc);
        boolean top = parent.getNodeType() == Node.DOCUMENT_NODE;
        String indent = top ? "" : indentOf(parent) + unit;
        if (!top || node.getPreviousSibling() != null) {
            space(doc, parent, node.getPreviousSibling(), node, nl + indent);
        }
        Node next = node.getNextSibling();
        if (!top && (next == null || (isBlank(next) && next.getNextSibling() == null))) {
            space(doc, parent, next, next == null ? null : next.getNextSibling(), nl + indentOf(parent));
        }
        formatChildren(node, indent, unit, nl);
    }

    private void formatChildren(Node node, String indent, String unit, String nl) {
        boolean elements = false;
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            elements |= c.getNodeType() == Node.ELEMENT_NODE;
        }
        if (!elements) {
            return;
        }
        for (Node c = node.getFirstChild(); c != null;) {
            Node next = c.getNextSibling();
            if (isBlank(c)) {
                node.removeChild(c);
            }
            c = next;
        }
        Document doc = node.getOwnerDocument();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() != Node.TEXT_NODE) {
                node.insertBefore(doc.createTextNode(nl + indent + unit), c);
                formatChildren(c, indent + unit, unit, nl);
            }
        }
        node.appendChild(doc.createTextNode(nl + indent));
    }

    /** makes the white space between before and after (siblings under parent; either may be null) be ws */
    private void space(Document doc, Node parent, Node before, Node after, String ws) {
        if (isBlank(before)) {
            // blank lines in it stay (as SSE's formatter keeps them unless told to clear them)
            String v = before.getNodeValue();
            int last = v.lastIndexOf('\n');
            ws = (last > 0 ? v.substring(0, v.lastIndexOf('\n', last - 1) + 1) : "") + ws;
            if (!ws.equals(before.getNodeValue())) {
                before.setNodeValue(ws);
            }
        } else if (before instanceof Text) {
            before.setNodeValue(before.getNodeValue() + ws);
        } else {
            parent.insertBefore(doc.createTextNode(ws), after);
        }
    }

    private static boolean isBlank(Node node) {
        return node != null && node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
    }

    /** the white space after the last line break before the node, or "" */
    private static String indentOf(Node node) {
        Node prev = node.getPreviousSibling();
        if (prev != null && prev.getNodeType() == Node.TEXT_NODE) {
            String s = prev.getNodeValue();
            String last = s.substring(s.lastIndexOf('\n') + 1);
            if (s.indexOf('\n') >= 0 && last.trim().isEmpty()) {
                return last;
            }
        }
        return "";
    }

    private static String indentUnit(Document doc) {
        Node root = doc.getDocumentElement();
        for (Node c = root == null ? null : root.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && indentOf(c).length() > 0) {
                return indentOf(c);
            }
        }
        return "\t";
    }

    private static String delimiter(Document doc) {
        Node root = doc.getDocumentElement();
        for (Node c = root == null ? null : root.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().indexOf('\n') >= 0) {
                return c.getNodeValue().contains("\r\n") ? "\r\n" : "\n";
            }
        }
        return "\n";
    }
}
