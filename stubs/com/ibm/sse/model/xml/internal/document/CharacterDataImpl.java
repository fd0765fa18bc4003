// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the text-like nodes of
// the XML model. They keep their source text until their data is changed.
package com.ibm.sse.model.xml.internal.document;

import com.ibm.sse.model.INodeNotifier;

import org.w3c.dom.CharacterData;

public abstract class CharacterDataImpl extends NodeImpl implements CharacterData {

    String data;
    /** the node as written in the source; null once it has to be written from the data */
    String source;

    CharacterDataImpl(DocumentImpl owner, String data) {
        super(owner);
        this.data = data == null ? "" : data;
    }

    public String getData() { return data; }
    public String getNodeValue() { return data; }
    public String getTextContent() { return data; }
    void text(StringBuilder sb) { sb.append(data); }

    /** the node hears CHANGE, its parent CONTENT_CHANGED with this node as the feature */
    public void setData(String data) {
        String old = this.data;
        this.data = data == null ? "" : data;
        source = null;
        dataChanged(old);
        sourceChanged();
    }

    private void dataChanged(String old) {
        notify(INodeNotifier.CHANGE, null, old, data, -1);
        if (parent != null) {
            parent.notify(INodeNotifier.CONTENT_CHANGED, this, old, data, -1);
        }
    }

    public void setNodeValue(String nodeValue) { setData(nodeValue); }
    public void setTextContent(String textContent) { setData(textContent); }
    public int getLength() { return data.length(); }

    public String substringData(int offset, int count) { throw unsupported(); }
    public void appendData(String arg) { throw unsupported(); }
    public void insertData(int offset, String arg) { throw unsupported(); }
    public void deleteData(int offset, int count) { throw unsupported(); }

    public void replaceData(int offset, int count, String arg) { throw unsupported(); }

    void take(NodeImpl parsed) {
        CharacterDataImpl c = (CharacterDataImpl) parsed;
        source = c.source;
        if (!data.equals(c.data)) {
            String old = data;
            data = c.data;
            dataChanged(old);
        }
    }
}
