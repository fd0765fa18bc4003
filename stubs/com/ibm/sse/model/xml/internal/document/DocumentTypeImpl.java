// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the document type
// declaration of the XML model, kept as written.
package com.ibm.sse.model.xml.internal.document;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

public class DocumentTypeImpl extends NodeImpl implements DocumentType {

    private final String name;
    String source;

    DocumentTypeImpl(DocumentImpl owner, String name) {
        super(owner);
        this.name = name;
    }

    public short getNodeType() { return DOCUMENT_TYPE_NODE; }
    public String getNodeName() { return name; }
    public String getName() { return name; }
    public NamedNodeMap getEntities() { return null; }
    public NamedNodeMap getNotations() { return null; }
    public String getPublicId() { return null; }
    public String getSystemId() { return null; }
    public String getInternalSubset() { return null; }

    void text(StringBuilder sb) {
    }

    void write(StringBuilder sb) { sb.append(source != null ? source : "<!DOCTYPE " + name + ">"); }
    void take(NodeImpl parsed) { source = ((DocumentTypeImpl) parsed).source; }
}
