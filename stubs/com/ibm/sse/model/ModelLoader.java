// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): creates the model of a document.
package com.ibm.sse.model;

import org.eclipse.jface.text.IDocument;

public interface ModelLoader {

    IStructuredModel createModel(IDocument document);
}
