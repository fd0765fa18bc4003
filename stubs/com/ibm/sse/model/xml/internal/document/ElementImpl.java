// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): an element of the XML
// model. It keeps its start and end tags as written in the source until a change makes them be written anew.
// getAttribute answers null for an attribute that is not there (the callers of this model test for null).
package com.ibm.sse.model.xml.internal.document;

import com.ibm.sse.model.INodeNotifier;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class ElementImpl extends NodeImpl implements Element {

    private final String tagName;
    List<AttrImpl> attributes = new ArrayList<>();
    boolean emptyTag;
    /** the tags as in the source; null once they have to be written from the node */
    String startTag;
    String endTag;

    ElementImpl(DocumentImpl owner, String tagName) {
        super(owner);
        this.tagName = tagName;
    }

    boolean allowsChildren() { return true; }
    public short getNodeType() { return ELEMENT_NODE; }
    public String getNodeName() { return tagName; }
    public String getTagName() { return tagName; }
    public String getLocalName() { return tagName; }

    /** whether the element, while it has no children, is written as one empty tag (<x/>) rather than <x></x> */
    public void setEmptyTag(boolean emptyTag) {
        if (this.emptyTag != emptyTag) {
            this.emptyTag = emptyTag;
            startTag = null;
            endTag = null;
            sourceChanged();
        }
    }

    void structureChanged() {
        if (emptyTag && !children.isEmpty()) {
            emptyTag = false;
            startTag = null;
            endTag = null;
        }
        super.structureChanged();
    }

    AttrImpl attr(String name) {
        for (AttrImpl a : attributes) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        AttrImpl a = attr(name);
        return a == null ? null : a.value;
    }

    public void setAttribute(String name, String value) {
        AttrImpl a = attr(name);
        String old = a == null ? null : a.value;
        if (a == null) {
            a = new AttrImpl(owner, name, value);
            a.element = this;
            attributes.add(a);
        } else {
            a.value = value;
        }
        attributeChanged(a, old, value);
    }

    /**
     * Throws instead of removing the attribute, as a DOM Element would.
     */
    public void removeAttribute(String name) { throw unsupported(); }

    private void attributeChanged(AttrImpl a, String oldValue, String newValue) {
        startTag = null;
        notify(INodeNotifier.CHANGE, a, oldValue, newValue, -1);
        sourceChanged();
    }

    public boolean hasAttribute(String name) { return attr(name) != null; }
    public boolean hasAttributes() { return !attributes.isEmpty(); }
    public Attr getAttributeNode(String name) { return attr(name); }

    public NamedNodeMap getAttributes() {
        return new NamedNodeMap() {
            public Node getNamedItem(String name) {
                return attr(name);
            }

            public Node item(int index) {
                return index >= 0 && index < attributes.size() ? attributes.get(index) : null;
            }

            public int getLength() {
                return attributes.size();
            }

            // Removing or adding attributes through this map throws, while a DOM NamedNodeMap of
            // an element's attributes supports both.
            public Node removeNamedItem(String name) {
                throw unsupported();
            }

            public Node setNamedItem(Node arg) {
                throw unsupported();
            }

            public Node getNamedItemNS(String namespaceURI, String localName) {
                throw unsupported();
            }

            public Node setNamedItemNS(Node arg) {
                throw unsupported();
            }

            public Node removeNamedItemNS(String namespaceURI, String localName) {
                throw unsupported();
            }
        };
    }

    /**
     * The list is a snapshot made at the call, not the live NodeList the DOM specifies, so
     * elements added or removed later do not show up in it.
     */
    public NodeList getElementsByTagName(String name) {
        List<NodeImpl> result = new ArrayList<>();
        collect(name, result);
        return list(result);
    }

    void setOwner(DocumentImpl document) {
        super.setOwner(document);
        for (AttrImpl a : attributes) {
            a.owner = document;
        }
    }

    void write(StringBuilder sb) {
        boolean empty = emptyTag && children.isEmpty();
        if (startTag != null) {
            sb.append(startTag);
        } else {
            sb.append('<').append(tagName);
            for (AttrImpl a : attributes) {
                sb.append(' ').append(a.getName()).append("=\"").append(escape(a.value, true)).append('"');
            }
            sb.append(empty ? "/>" : ">");
        }
        writeChildren(sb);
        if (endTag != null) {
            sb.append(endTag);
        } else if (!empty) {
            sb.append("</").append(tagName).append('>');
        }
    }

    void take(NodeImpl parsed) {
        ElementImpl e = (ElementImpl) parsed;
        startTag = e.startTag;
        endTag = e.endTag;
        emptyTag = e.emptyTag;
        List<AttrImpl> old = attributes;
        attributes = e.attributes;
        for (AttrImpl a : attributes) {
            a.element = this;
            a.owner = owner;
        }
        for (AttrImpl a : attributes) {
            String before = null;
            for (AttrImpl o : old) {
                if (o.getName().equals(a.getName())) {
                    before = o.value;
                }
            }
            if (!a.value.equals(before)) {
                notify(INodeNotifier.CHANGE, a, before, a.value, -1);
            }
        }
        for (AttrImpl o : old) {
            if (attr(o.getName()) == null) {
                notify(INodeNotifier.CHANGE, o, o.value, null, -1);
            }
        }
    }

    // ---- the rest of Element

    public Attr setAttributeNode(Attr newAttr) { throw unsupported(); }
    public Attr removeAttributeNode(Attr oldAttr) { throw unsupported(); }
    public String getAttributeNS(String namespaceURI, String localName) { throw unsupported(); }
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) { throw unsupported(); }
    public void removeAttributeNS(String namespaceURI, String localName) { throw unsupported(); }
    public Attr getAttributeNodeNS(String namespaceURI, String localName) { throw unsupported(); }
    public Attr setAttributeNodeNS(Attr newAttr) { throw unsupported(); }
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { throw unsupported(); }
    public boolean hasAttributeNS(String namespaceURI, String localName) { throw unsupported(); }
    public TypeInfo getSchemaTypeInfo() { return null; }
    public void setIdAttribute(String name, boolean isId) { throw unsupported(); }
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) { throw unsupported(); }
    public void setIdAttributeNode(Attr idAttr, boolean isId) { throw unsupported(); }
}
