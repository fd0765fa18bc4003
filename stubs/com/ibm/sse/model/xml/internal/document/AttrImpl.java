// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): an attribute of an
// element of the XML model. Its region is name="value"; the value's region (with its quotes) starts at
// getValueRegionStartOffset().
package com.ibm.sse.model.xml.internal.document;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class AttrImpl extends NodeImpl implements Attr {

    private final String name;
    String value;
    ElementImpl element;
    int valueStart = -1;

    AttrImpl(DocumentImpl owner, String name, String value) {
        super(owner);
        this.name = name;
        this.value = value;
    }

    public short getNodeType() { return ATTRIBUTE_NODE; }
    public String getNodeName() { return name; }
    public String getName() { return name; }
    public String getLocalName() { return name; }
    public String getValue() { return value; }
    public String getNodeValue() { return value; }
    public String getTextContent() { return value; }

    public void setValue(String value) {
        if (element != null) {
            element.setAttribute(name, value);
        } else {
            this.value = value;
        }
    }

    public void setNodeValue(String nodeValue) { setValue(nodeValue); }
    public boolean getSpecified() { return true; }
    public Element getOwnerElement() { return element; }
    public TypeInfo getSchemaTypeInfo() { return null; }
    public boolean isId() { return false; }
    public int getValueRegionStartOffset() { return valueStart; }
    void write(StringBuilder sb) { sb.append(name).append("=\"").append(escape(value, true)).append('"'); }
}
