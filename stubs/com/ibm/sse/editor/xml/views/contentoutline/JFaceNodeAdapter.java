// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the XML outline's node
// adapter: a node's children (all but blank text), labels and icon; on a change of its node it has the viewers
// refreshed.
package com.ibm.sse.editor.xml.views.contentoutline;

import com.ibm.sse.editor.views.contentoutline.IJFaceNodeAdapter;
import com.ibm.sse.editor.xml.nls.ResourceHandler;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.INodeNotifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Node;

public class JFaceNodeAdapter implements IJFaceNodeAdapter {

    protected AdapterFactory adapterFactory;

    public JFaceNodeAdapter(AdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    public boolean isAdapterForType(Object type) {
        return adapterFactory.isFactoryForType(type);
    }

    protected JFaceNodeAdapterFactory getFactoryAdapter() {
        return (JFaceNodeAdapterFactory) adapterFactory;
    }

    public Object[] getChildren(Object object) {
        List<Node> result = new ArrayList<>();
        if (object instanceof Node) {
            for (Node c = ((Node) object).getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() != Node.TEXT_NODE || !c.getNodeValue().trim().isEmpty()) {
                    result.add(c);
                }
            }
        }
        return result.toArray();
    }

    public Object getParent(Object object) {
        return object instanceof Node ? ((Node) object).getParentNode() : null;
    }

    public boolean hasChildren(Object object) {
        return getChildren(object).length > 0;
    }

    public String getNodeName(Object object) {
        Node node = (Node) object;
        return node.getNodeType() == Node.DOCUMENT_TYPE_NODE ? "DOCTYPE:" + node.getNodeName() : node.getNodeName();
    }

    public String getLabelText(Object object) {
        Node node = (Node) object;
        switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.COMMENT_NODE:
                String text = node.getNodeValue().trim().replaceAll("\\s+", " ");
                return text.length() > 60 ? text.substring(0, 60) + "..." : text;
            default:
                return getNodeName(object);
        }
    }

    public Image getLabelImage(Object object) {
        return object instanceof Node && ((Node) object).getNodeType() == Node.ELEMENT_NODE
                ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT) : null;
    }

    /** adapts added nodes; refreshes the changed node in the viewers (for CONTENT_CHANGED its parent, whose label shows it) */
    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        for (Object listener : getFactoryAdapter().getListeners()) {
            if (!(listener instanceof StructuredViewer)) {
                continue;
            }
            if (eventType == INodeNotifier.ADD && newValue instanceof INodeNotifier) {
                getFactoryAdapter().adapt((INodeNotifier) newValue);
            } else if (eventType != INodeNotifier.REMOVE) {
                StructuredViewer viewer = (StructuredViewer) listener;
                Control control = viewer.getControl();
                if (control != null && !control.isDisposed()) {
                    INodeNotifier target = eventType == INodeNotifier.CONTENT_CHANGED && notifier instanceof Node
                            ? (INodeNotifier) ((Node) notifier).getParentNode() : notifier;
                    new RefreshOutlineJob(control.getDisplay(), ResourceHandler.getString("JFaceNodeAdapter.0"), viewer, target).schedule();
                }
            }
        }
    }
}
