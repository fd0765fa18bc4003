// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): reads a file into a document.
package com.ibm.sse.model.document;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

public interface IDocumentLoader {

    IDocument createNewStructuredDocument(IFile file) throws IOException, CoreException;
}
