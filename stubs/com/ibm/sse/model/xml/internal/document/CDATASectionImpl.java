// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a CDATA section of the
// XML model.
package com.ibm.sse.model.xml.internal.document;

import org.w3c.dom.CDATASection;

public class CDATASectionImpl extends TextImpl implements CDATASection {

    CDATASectionImpl(DocumentImpl owner, String data) { super(owner, data); }
    public short getNodeType() { return CDATA_SECTION_NODE; }
    public String getNodeName() { return "#cdata-section"; }
    void write(StringBuilder sb) { sb.append(source != null ? source : "<![CDATA[" + data + "]]>"); }
}
