// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): tells the encoding of a file's bytes.
package com.ibm.sse.model.document;

import java.io.IOException;
import java.io.InputStream;

public interface IDocumentCharsetDetector {

    String getEncoding(InputStream contents) throws IOException;
}
