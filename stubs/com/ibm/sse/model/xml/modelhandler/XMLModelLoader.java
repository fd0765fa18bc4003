// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): makes the XML model of
// a document (one model per document).
package com.ibm.sse.model.xml.modelhandler;

import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.ModelLoader;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jface.text.IDocument;

public class XMLModelLoader implements ModelLoader {

    public IStructuredModel createModel(IDocument document) {
        return XMLModel.forDocument(document);
    }
}
