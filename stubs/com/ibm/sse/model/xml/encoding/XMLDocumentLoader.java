// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): reads an XML file into
// a document in the encoding its byte order mark or XML declaration names.
package com.ibm.sse.model.xml.encoding;

import com.ibm.sse.model.document.IDocumentLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class XMLDocumentLoader implements IDocumentLoader {

    public IDocument createNewStructuredDocument(IFile file) throws IOException, CoreException {
        byte[] contents;
        try (InputStream in = file.getContents(true)) {
            contents = in.readAllBytes();
        }
        String text = new String(contents, getCharset(file, contents));
        return new Document(text.startsWith("\uFEFF") ? text.substring(1) : text);
    }

    protected String getCharset(IFile file, byte[] contents) throws IOException, CoreException {
        return new XMLDocumentCharsetDetector().getEncoding(new ByteArrayInputStream(contents));
    }
}
