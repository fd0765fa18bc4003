// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a comment of the XML
// model.
package com.ibm.sse.model.xml.internal.document;

import org.w3c.dom.Comment;

public class CommentImpl extends CharacterDataImpl implements Comment {

    CommentImpl(DocumentImpl owner, String data) { super(owner, data); }
    public short getNodeType() { return COMMENT_NODE; }
    public String getNodeName() { return "#comment"; }

    void text(StringBuilder sb) {
    }

    void write(StringBuilder sb) { sb.append(source != null ? source : "<!--" + data + "-->"); }
}
