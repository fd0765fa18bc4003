// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): formats part of a model.
package com.ibm.sse.model.format;

import org.w3c.dom.Node;

public interface IStructuredFormatProcessor {

    void formatNode(Node node);
}
