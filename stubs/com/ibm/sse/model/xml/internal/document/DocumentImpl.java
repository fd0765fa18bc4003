// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the document node of
// the XML model. It writes the source text back from its nodes (getSource), takes in a changed text by parsing it
// and merging the result into the nodes it has (update), and finds the node at an offset.
package com.ibm.sse.model.xml.internal.document;

import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.IndexedRegion;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends NodeImpl implements Document {

    final IFactoryRegistry registry;
    private final Runnable changeListener;

    /** changeListener runs after every change made through the nodes of this document */
    public DocumentImpl(IFactoryRegistry registry, Runnable changeListener) {
        super(null);
        this.registry = registry;
        this.changeListener = changeListener;
    }

    DocumentImpl doc() { return this; }
    boolean allowsChildren() { return true; }

    void modelChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** the source text written from the nodes */
    public String getSource() {
        StringBuilder sb = new StringBuilder();
        writeChildren(sb);
        return sb.toString();
    }

    /** parses the text and merges it into this document's nodes; nodes that stay keep their identity and adapters */
    public void update(String text) {
        DocumentImpl parsed = new DocumentImpl(null, null);
        XMLSourceParser.parse(text, parsed);
        merge(parsed);
    }

    public IndexedRegion getNodeAt(int offset) { return nodeAt(offset); }
    void write(StringBuilder sb) { writeChildren(sb); }
    public short getNodeType() { return DOCUMENT_NODE; }
    public String getNodeName() { return "#document"; }
    public String getTextContent() { return null; }

    public Element getDocumentElement() {
        for (NodeImpl c : children) {
            if (c instanceof ElementImpl) {
                return (Element) c;
            }
        }
        return null;
    }

    public DocumentType getDoctype() {
        for (NodeImpl c : children) {
            if (c instanceof DocumentTypeImpl) {
                return (DocumentType) c;
            }
        }
        return null;
    }

    public Element createElement(String tagName) { return new ElementImpl(this, tagName); }
    public Element createElementNS(String namespaceURI, String qualifiedName) { return createElement(qualifiedName); }
    public Text createTextNode(String data) { return new TextImpl(this, data); }
    public Comment createComment(String data) { throw unsupported(); }
    public CDATASection createCDATASection(String data) { throw unsupported(); }
    public ProcessingInstruction createProcessingInstruction(String target, String data) { throw unsupported(); }

    public Attr createAttribute(String name) { return new AttrImpl(this, name, ""); }

    public NodeList getElementsByTagName(String tagname) {
        List<NodeImpl> result = new ArrayList<>();
        collect(tagname, result);
        return list(result);
    }

    // ---- the rest of Document

    public DOMImplementation getImplementation() { throw unsupported(); }
    public DocumentFragment createDocumentFragment() { throw unsupported(); }
    public EntityReference createEntityReference(String name) { throw unsupported(); }
    public Node importNode(Node importedNode, boolean deep) { throw unsupported(); }
    public Attr createAttributeNS(String namespaceURI, String qualifiedName) { return createAttribute(qualifiedName); }
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { throw unsupported(); }
    public Element getElementById(String elementId) { throw unsupported(); }
    public String getInputEncoding() { return null; }
    public String getXmlEncoding() { return null; }
    public boolean getXmlStandalone() { return false; }
    public void setXmlStandalone(boolean xmlStandalone) { throw unsupported(); }
    public String getXmlVersion() { return "1.0"; }
    public void setXmlVersion(String xmlVersion) { throw unsupported(); }
    public boolean getStrictErrorChecking() { return false; }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
    }

    public String getDocumentURI() { return null; }

    public void setDocumentURI(String documentURI) {
    }

    public Node adoptNode(Node source) { throw unsupported(); }
    public DOMConfiguration getDomConfig() { throw unsupported(); }
    public void normalizeDocument() { throw unsupported(); }
    public Node renameNode(Node n, String namespaceURI, String qualifiedName) { throw unsupported(); }
}
