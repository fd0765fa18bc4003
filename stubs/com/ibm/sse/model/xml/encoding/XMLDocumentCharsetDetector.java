// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the encoding of XML
// bytes, from a byte order mark or the encoding of the XML declaration; UTF-8 otherwise.
package com.ibm.sse.model.xml.encoding;

import com.ibm.sse.model.document.IDocumentCharsetDetector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLDocumentCharsetDetector implements IDocumentCharsetDetector {

    private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

    public String getEncoding(InputStream contents) throws IOException {
        byte[] head = contents.readNBytes(1024);
        if (head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        Matcher m = ENCODING.matcher(new String(head, StandardCharsets.ISO_8859_1).replaceFirst("^\u00EF\u00BB\u00BF", ""));
        return m.find() ? m.group(1) : "UTF-8";
    }
}
