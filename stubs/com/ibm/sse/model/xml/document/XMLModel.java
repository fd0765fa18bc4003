// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the XML model of an
// editor's document. Its DOM and the text stay in step: a change through the DOM is written back to the text (one
// edit of the part that differs, at once or at the end of a recording), and an edit of the text is parsed and merged
// into the DOM, whose nodes tell their adapters (so the outline follows).
package com.ibm.sse.model.xml.document;

import com.ibm.sse.model.FactoryRegistry;
import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.IndexedRegion;
import com.ibm.sse.model.xml.internal.document.DocumentImpl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.w3c.dom.Document;

public class XMLModel implements IStructuredModel, IDocumentListener {

    private static final Map<IDocument, WeakReference<XMLModel>> MODELS = new WeakHashMap<>();

    private final IDocument text;
    private final IFactoryRegistry registry = new FactoryRegistry();
    private final DocumentImpl document;
    private int recording;
    private boolean dirty;

    /** the model of the document, shared by everyone who asks while it lives */
    public static synchronized XMLModel forDocument(IDocument text) {
        WeakReference<XMLModel> ref = MODELS.get(text);
        XMLModel model = ref == null ? null : ref.get();
        if (model == null) {
            model = new XMLModel(text);
            MODELS.put(text, new WeakReference<>(model));
        }
        return model;
    }

    private XMLModel(IDocument text) {
        this.text = text;
        document = new DocumentImpl(registry, this::domChanged);
        document.update(text.get());
        text.addDocumentListener(this);
    }

    public Document getDocument() {
        return document;
    }

    public IFactoryRegistry getFactoryRegistry() {
        return registry;
    }

    public IndexedRegion getIndexedRegion(int offset) {
        return document.getNodeAt(offset);
    }

    public void beginRecording(Object requester) {
        recording++;
    }

    public void endRecording(Object requester) {
        if (recording > 0 && --recording == 0 && dirty) {
            writeText();
        }
    }

    private void domChanged() {
        if (recording > 0) {
            dirty = true;
        } else {
            writeText();
        }
    }

    /** replaces the part of the text that differs from what the DOM writes */
    private void writeText() {
        dirty = false;
        String old = text.get();
        String now = document.getSource();
        int max = Math.min(old.length(), now.length());
        int pre = 0;
        while (pre < max && old.charAt(pre) == now.charAt(pre)) {
            pre++;
        }
        if (pre == old.length() && pre == now.length()) {
            return;
        }
        int suf = 0;
        while (suf < max - pre && old.charAt(old.length() - 1 - suf) == now.charAt(now.length() - 1 - suf)) {
            suf++;
        }
        try {
            text.replace(pre, old.length() - pre - suf, now.substring(pre, now.length() - suf));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    public void documentChanged(DocumentEvent event) {
        document.update(text.get());
    }
}
