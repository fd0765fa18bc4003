/*
 * Represents a named group of XML elements for the outline tree. It holds a DOM document and a tag
 * name, and it recomputes its children on every call by collecting the elements with that tag
 * under the document element. It is an SSE notifier, so the outline's adapter factory can adapt it
 * like a DOM node; the factory passed to the constructor is registered in its own registry for
 * that purpose. Its text offsets are fixed at zero and contains always answers false, so no editor
 * position maps to it.
 */
package com.privavik.eclipse.springframework.outline;

import com.ibm.sse.model.AbstractNotifier;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.FactoryRegistry;
import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.IndexedRegion;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Category
extends AbstractNotifier
implements IndexedRegion {
    
    private final Document document;
    private final String tag;
    private final String caption;
    
    private final IFactoryRegistry factoryRegistry = new FactoryRegistry();
    
    public Category(AdapterFactory beanAdapterFactory, Document document, String tag, String caption) {
        this.document = document;
        this.tag = tag;
        this.caption = caption;
        factoryRegistry.addFactory(beanAdapterFactory);
    }
    
    @Override
    public boolean contains(int testPosition) {
        return false;
    }
    
    public String getCaption() {
        return caption;
    }
    
    /**
     * Collects matches at any depth below the root in document order, not just direct children; a
     * document without a root element yields an empty array.
     */
    public Object[] getChildren() {
        Element documentElement = document.getDocumentElement();
        if (documentElement == null) {
            return new Object[0];
        }
        NodeList nodeList = documentElement.getElementsByTagName(tag);
        Object[] elements = new Object[nodeList.getLength()];
        for (int i = 0; i < nodeList.getLength(); i++) {
            elements[i] = nodeList.item(i);
        }
        return elements;
    }
    
    public Object getDocument() {
        return document;
    }
    
    public Node getDocumentElement() {
        return document.getDocumentElement();
    }
    
    public int getEndOffset() {
        return 0;
    }
    
    @Override
    public IFactoryRegistry getFactoryRegistry() {
        return factoryRegistry;
    }
    
    public int getStartOffset() {
        return 0;
    }
    
    public String getTag() {
        return tag;
    }
    
    public boolean hasChildren() {
        return getChildren().length != 0;
    }
    
    /**
     * Compares the full node name exactly, so a prefixed name does not match an unprefixed tag.
     */
    public boolean accepts(Node node) {
        return node.getNodeName().equals(tag);
    }
}
