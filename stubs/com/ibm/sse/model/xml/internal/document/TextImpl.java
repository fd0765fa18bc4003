// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a text node of the XML
// model (its data with entities resolved).
package com.ibm.sse.model.xml.internal.document;

import org.w3c.dom.Text;

public class TextImpl extends CharacterDataImpl implements Text {

    TextImpl(DocumentImpl owner, String data) { super(owner, data); }
    public short getNodeType() { return TEXT_NODE; }
    public String getNodeName() { return "#text"; }
    public boolean isElementContentWhitespace() { return data.trim().isEmpty(); }
    public String getWholeText() { return data; }
    public Text splitText(int offset) { throw unsupported(); }
    public Text replaceWholeText(String content) { throw unsupported(); }
    void write(StringBuilder sb) { sb.append(source != null ? source : escape(data, false)); }
}
