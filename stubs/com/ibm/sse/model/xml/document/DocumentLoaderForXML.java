// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): reads an XML file into
// a document in the charset the platform detects for it (the one its file buffers use).
package com.ibm.sse.model.xml.document;

import com.ibm.sse.model.xml.encoding.XMLDocumentLoader;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class DocumentLoaderForXML extends XMLDocumentLoader {

    protected String getCharset(IFile file, byte[] contents) throws IOException, CoreException {
        return file.getCharset();
    }
}
