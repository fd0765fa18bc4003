// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a node of the XML model: a W3C DOM
// node that knows its region in the source text and carries adapters.
package com.ibm.sse.model.xml.document;

import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.IndexedRegion;

import org.w3c.dom.Node;

public interface XMLNode extends Node, INodeNotifier, IndexedRegion {
}
