// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the base of the XML
// model's DOM. A node keeps its region in the source, tells its adapters of every change and asks its document to
// write changes made while attached back to the text. Members a caller of this model does not use are left
// unsupported (DOMException NOT_SUPPORTED_ERR).
package com.ibm.sse.model.xml.internal.document;

import com.ibm.sse.model.AbstractNotifier;
import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.xml.document.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public abstract class NodeImpl extends AbstractNotifier implements XMLNode {

    DocumentImpl owner;
    NodeImpl parent;
    final List<NodeImpl> children = new ArrayList<>();
    int start = -1;
    int end = -1;

    NodeImpl(DocumentImpl owner) { this.owner = owner; }

    static DOMException unsupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported by the structured model");
    }

    DocumentImpl doc() { return owner; }
    boolean allowsChildren() { return false; }

    // ---- tree

    public Node getParentNode() { return parent; }
    public NodeList getChildNodes() { return list(children); }

    static NodeList list(List<? extends Node> nodes) {
        return new NodeList() {
            public Node item(int index) {
                return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
            }

            public int getLength() {
                return nodes.size();
            }
        };
    }

    public Node getFirstChild() { return children.isEmpty() ? null : children.get(0); }
    public Node getLastChild() { return children.isEmpty() ? null : children.get(children.size() - 1); }
    public Node getPreviousSibling() { return sibling(-1); }
    public Node getNextSibling() { return sibling(1); }

    private Node sibling(int step) {
        if (parent == null) {
            return null;
        }
        int i = parent.children.indexOf(this) + step;
        return i >= 0 && i < parent.children.size() ? parent.children.get(i) : null;
    }

    public boolean hasChildNodes() { return !children.isEmpty(); }
    public Document getOwnerDocument() { return owner; }
    public NamedNodeMap getAttributes() { return null; }
    public boolean hasAttributes() { return false; }
    public String getNodeValue() { return null; }

    public void setNodeValue(String nodeValue) {
    }

    public Node appendChild(Node newChild) { return insertBefore(newChild, null); }

    public Node insertBefore(Node newChild, Node refChild) {
        NodeImpl child = adoptable(newChild);
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        int i = refChild == null ? children.size() : children.indexOf(refChild);
        if (i < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child of this node");
        }
        add(i, child);
        structureChanged();
        return newChild;
    }

    public Node removeChild(Node oldChild) {
        int i = children.indexOf(oldChild);
        if (i < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child of this node");
        }
        remove(i);
        structureChanged();
        return oldChild;
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        NodeImpl child = adoptable(newChild);
        if (children.indexOf(oldChild) < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child of this node");
        }
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        int i = children.indexOf(oldChild);
        remove(i);
        add(i, child);
        structureChanged();
        return oldChild;
    }

    private NodeImpl adoptable(Node node) {
        if (!allowsChildren()) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children");
        }
        if (!(node instanceof NodeImpl) || node instanceof DocumentImpl || node instanceof AttrImpl) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "not a node of the structured model");
        }
        return (NodeImpl) node;
    }

    void add(int i, NodeImpl child) {
        children.add(i, child);
        child.parent = this;
        child.setOwner(doc());
        notify(INodeNotifier.ADD, null, null, child, i);
    }

    NodeImpl remove(int i) {
        NodeImpl child = children.remove(i);
        child.parent = null;
        notify(INodeNotifier.REMOVE, null, child, null, i);
        return child;
    }

    void setOwner(DocumentImpl document) {
        owner = document;
        for (NodeImpl c : children) {
            c.setOwner(document);
        }
    }

    void structureChanged() {
        notify(INodeNotifier.STRUCTURE_CHANGED, null, null, null, -1);
        sourceChanged();
    }

    /** a change the source text must follow, if this node is part of its document */
    void sourceChanged() {
        NodeImpl top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        if (top instanceof DocumentImpl) {
            ((DocumentImpl) top).modelChanged();
        }
    }

    void collect(String tagName, List<NodeImpl> result) {
        for (NodeImpl c : children) {
            if (c instanceof ElementImpl) {
                if ("*".equals(tagName) || c.getNodeName().equals(tagName)) {
                    result.add(c);
                }
                c.collect(tagName, result);
            }
        }
    }

    public String getTextContent() {
        StringBuilder sb = new StringBuilder();
        text(sb);
        return sb.toString();
    }

    void text(StringBuilder sb) {
        for (NodeImpl c : children) {
            c.text(sb);
        }
    }

    public void setTextContent(String textContent) {
        while (!children.isEmpty()) {
            remove(children.size() - 1);
        }
        if (textContent != null && textContent.length() > 0) {
            add(0, (NodeImpl) doc().createTextNode(textContent));
        }
        structureChanged();
    }

    // ---- source text

    abstract void write(StringBuilder sb);

    void writeChildren(StringBuilder sb) {
        for (NodeImpl c : children) {
            c.write(sb);
        }
    }

    static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** takes over the region, source and children of the same node freshly parsed, notifying what differs */
    void merge(NodeImpl parsed) {
        start = parsed.start;
        end = parsed.end;
        take(parsed);
        List<NodeImpl> a = children;
        List<NodeImpl> b = parsed.children;
        int pre = 0;
        while (pre < a.size() && pre < b.size() && same(a.get(pre), b.get(pre))) {
            pre++;
        }
        int suf = 0;
        while (suf < a.size() - pre && suf < b.size() - pre && same(a.get(a.size() - 1 - suf), b.get(b.size() - 1 - suf))) {
            suf++;
        }
        for (int i = 0; i < pre; i++) {
            a.get(i).merge(b.get(i));
        }
        for (int k = 1; k <= suf; k++) {
            a.get(a.size() - k).merge(b.get(b.size() - k));
        }
        if (a.size() - pre - suf > 0 || b.size() - pre - suf > 0) {
            for (int i = a.size() - suf - 1; i >= pre; i--) {
                remove(i);
            }
            for (int i = pre; i < b.size() - suf; i++) {
                add(i, b.get(i));
            }
            notify(INodeNotifier.STRUCTURE_CHANGED, null, null, null, -1);
        }
    }

    private static boolean same(NodeImpl a, NodeImpl b) {
        return a.getClass() == b.getClass() && a.getNodeName().equals(b.getNodeName());
    }

    /** takes over what a node of this kind holds besides its children */
    void take(NodeImpl parsed) {
    }

    NodeImpl nodeAt(int offset) {
        for (NodeImpl c : children) {
            if (c.contains(offset)) {
                return c.nodeAt(offset);
            }
        }
        return this;
    }

    // ---- IndexedRegion, INodeNotifier

    public boolean contains(int testPosition) { return start <= testPosition && testPosition < end; }
    public int getStartOffset() { return start; }
    public int getEndOffset() { return end; }

    public IFactoryRegistry getFactoryRegistry() {
        DocumentImpl d = doc();
        return d == null ? null : d.registry;
    }

    // ---- the rest of Node

    public Node cloneNode(boolean deep) { throw unsupported(); }
    /**
     * normalize throws NOT_SUPPORTED_ERR in this stub, while the DOM Node contract has it merge
     * adjacent text nodes and drop empty ones throughout the subtree.
     */
    public void normalize() { throw unsupported(); }
    /**
     * This gives false for every feature, including Core, which a DOM implementation reports as
     * supported.
     */
    public boolean isSupported(String feature, String version) { return false; }
    public String getNamespaceURI() { return null; }
    public String getPrefix() { return null; }
    public void setPrefix(String prefix) { throw unsupported(); }
    public String getLocalName() { return null; }
    public String getBaseURI() { return null; }
    /**
     * This throws in this stub, while DOM Level 3 defines it to return the bitmask of the other
     * node's position relative to this one.
     */
    public short compareDocumentPosition(Node other) { throw unsupported(); }
    public boolean isSameNode(Node other) { return this == other; }
    public String lookupPrefix(String namespaceURI) { return null; }
    public boolean isDefaultNamespace(String namespaceURI) { return false; }
    public String lookupNamespaceURI(String prefix) { return null; }
    /**
     * This throws in this stub, while the DOM contract compares type, names, values, attributes
     * and children and returns a boolean.
     */
    public boolean isEqualNode(Node arg) { throw unsupported(); }
    public Object getFeature(String feature, String version) { return null; }
    /**
     * This throws in this stub, while the DOM contract stores the data under the key. As a result,
     * getUserData below always gives null.
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) { throw unsupported(); }
    public Object getUserData(String key) { return null; }
}
