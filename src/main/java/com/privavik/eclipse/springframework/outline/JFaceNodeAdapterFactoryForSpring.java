/*
 * Creates the outline's node adapter and holds the current outline mode, which the no-argument
 * constructor reads from the plug-in preferences. A single shared adapter serves every node, and
 * creating adapters also walks down the tree so that element children get adapted too.
 */
package com.privavik.eclipse.springframework.outline;

import com.ibm.sse.editor.views.contentoutline.IJFaceNodeAdapter;
import com.ibm.sse.editor.xml.views.contentoutline.JFaceNodeAdapterFactory;
import com.ibm.sse.model.INodeAdapter;
import com.ibm.sse.model.INodeNotifier;

import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JFaceNodeAdapterFactoryForSpring extends JFaceNodeAdapterFactory {

    public static final int XML_OUTLINE = 1;
    public static final int STD_SPRING_OUTLINE = 2;
    public static final int CAT_SPRING_OUTLINE = 3;
    
    private int mode;
    
    public JFaceNodeAdapterFactoryForSpring() {
        this(IJFaceNodeAdapter.class, true);
        
        // A stored value outside 1 to 2, including the 0 an unset preference gives, falls back to
        // STD_SPRING_OUTLINE; a stored CAT_SPRING_OUTLINE (3) is replaced the same way.
        mode = SpringCore.getDefault().getPluginPreferences().getInt(ChangeOutlineModeAction.SPRING_OUTLINE_MODE_PREF);
        if(mode < XML_OUTLINE || mode > STD_SPRING_OUTLINE) {
            mode = STD_SPRING_OUTLINE;
        }
    }

    /**
     * Does not read the preference, so mode keeps its default of 0 until setMode is called.
     */
    public JFaceNodeAdapterFactoryForSpring(Object adapterKey, boolean registerAdapters) {
        super(adapterKey, registerAdapters);
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getMode() {
        return mode;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.sse.model.AbstractAdapterFactory#createAdapter(com.ibm.sse.model.INodeNotifier)
     */
    protected INodeAdapter createAdapter(INodeNotifier node) {
        // The first node adapted creates and initializes the single adapter; later nodes reuse it,
        // so initAdapter runs only once, with that first node.
        if (singletonAdapter == null) {
            singletonAdapter = new JFaceNodeAdapterForSpring(this);
            
            initAdapter(singletonAdapter, node);
        } 
        // recurse down document tree and adapt all elements
        if (node instanceof Element) {
            // Only element children are adapted, and each child not yet adapted comes back through
            // this method in turn, so one call on the root reaches the whole element tree.
            Element element = (Element) node;
            NodeList nodeList = element.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    adapt((INodeNotifier) n);
                }
            }
        } else if (node instanceof Document) {
            // A document is handled through its root element alone.
            adapt((INodeNotifier) ((Document) node).getDocumentElement());
        }
        else if (node instanceof Category) {
            // A category's children are its matching elements from anywhere in the document, each
            // adapted and walked the same way.
            Object[] children = ((Category) node).getChildren();
            for (int i = 0; i < children.length; i++) {
                INodeNotifier n = (INodeNotifier) children[i];
                adapt(n);
            }
        }

        return singletonAdapter;
    }
    
}
