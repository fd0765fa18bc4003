/*
 * Outline node adapter that branches on the factory's current mode. In XML mode every tree and
 * label query falls through to the inherited XML behaviour; in any other mode it goes to a Spring
 * content provider. One instance is shared by all nodes, so each answer comes from the object
 * argument rather than from adapter state. Change notifications are also handled by mode: in
 * Spring modes, a change on the beans element is widened to its whole document, and refreshes go
 * out as jobs to every live viewer registered with the factory.
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.ibm.sse.editor.xml.nls.ResourceHandler;
import com.ibm.sse.editor.xml.views.contentoutline.JFaceNodeAdapter;
import com.ibm.sse.editor.xml.views.contentoutline.RefreshOutlineJob;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.INodeNotifier;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

public class JFaceNodeAdapterForSpring extends JFaceNodeAdapter {

    private JFaceNodeAdapterFactoryForSpring springFactory;
    /**
     * Created once per adapter and reused for every query.
     */
    private IOutlineProvider stdSpringOutlineContentProvider = new StdSpringOutlineContentProvider();
    
    public JFaceNodeAdapterForSpring(AdapterFactory adapterFactory) {
        super(adapterFactory);
        springFactory = (JFaceNodeAdapterFactoryForSpring) adapterFactory;
    }
    
    public IOutlineProvider getStdSpringOutlineContentProvider() {
        // Only STD_SPRING_OUTLINE (2) returns the provider; any other mode, CAT_SPRING_OUTLINE (3)
        // included, throws with the mode number as its message.
        final int outlineMode = getOutlineMode();
        if(outlineMode == JFaceNodeAdapterFactoryForSpring.STD_SPRING_OUTLINE) {
            return stdSpringOutlineContentProvider;
        }
        
        throw new IllegalStateException("" + outlineMode);
    }
    
    public int getOutlineMode() {
        return springFactory.getMode();
    }
    
    /**
     * Every mode except XML_OUTLINE (1) counts as a Spring mode, including 0 and 3.
     */
    public boolean isSpringOutlineMode() {
        return getOutlineMode() != JFaceNodeAdapterFactoryForSpring.XML_OUTLINE;
    }
    
    public Object getParent(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().getParent(object);
        }
        return super.getParent(object);
    }
    
    public Object[] getChildren(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().getChildren(object);
        }
        return super.getChildren(object);
    }
    
    public boolean hasChildren(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().hasChildren(object);
        }
        return super.hasChildren(object);
    }
    
    public String getLabelText(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().getLabelText(this, object);
        }
        return super.getLabelText(object);
    }
    
    public Image getLabelImage(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().getLabelImage(object);
        }
        return super.getLabelImage(object);
    }
    
    public String getNodeName(Object object) {
        if(isSpringOutlineMode()) {
            return getStdSpringOutlineContentProvider().getNodeName(object);
        }
        
        // In XML mode the object must be a DOM node; a document type node named beans is shown as
        // DOCTYPE:beans.
        Node node = (Node) object;
        String nodeName = node.getNodeName();
        if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
            nodeName = "DOCTYPE:" + nodeName; //$NON-NLS-1$
        }
        return nodeName;
    }

    public void notifyChanged(INodeNotifier theNotifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        if(!isSpringOutlineMode()) {
            super.notifyChanged(theNotifier, eventType, changedFeature, oldValue, newValue, pos);
            return;
        }
        
        // The tag type is found by element name; a beans element swaps the notifier for its owner
        // document, which the refresh below then starts from.
        if((theNotifier instanceof Node)) {
            Node nodeNotifier = (Node) theNotifier;
            if(SpringTagUtils.getTagType(nodeNotifier) == SpringTagUtils.BEANS_TAG_TYPE) {
                // refresh the entire tree instead
                theNotifier = (INodeNotifier) nodeNotifier.getOwnerDocument();
            }
        }

        notifyChanged(this, theNotifier, eventType, changedFeature, oldValue, newValue, pos);
    }
    
    /**
     * Visits each listener on the factory and acts only on structured viewers. A content change
     * with a feature moves the refresh to the notifier's parent. An ADD adapts the new node so
     * later changes to it are reported, but schedules no refresh by itself. Structure, content and
     * generic changes schedule a refresh job on the standard display, skipped when the viewer's
     * control is absent or disposed.
     */
    private void notifyChanged(JFaceNodeAdapterForSpring theNodeAdapter, INodeNotifier theNotifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        INodeNotifier notifier = theNotifier;
        Collection listeners = theNodeAdapter.getFactoryAdapter().getListeners();
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            Object listener = iterator.next();
            if (listener instanceof StructuredViewer) {
                boolean updateOutlineNow = false;

                // for a change with a feature, send refresh to parent
                if ((eventType == INodeNotifier.CONTENT_CHANGED) && (null != changedFeature)) {
                    // The parent is stored in a variable declared outside the loop, so later
                    // listeners are also refreshed from that parent.
                    notifier = (INodeNotifier) ((Node) theNotifier).getParentNode();
                    updateOutlineNow = true;
                } else if (eventType == INodeNotifier.ADD) {
                    // add the new model and its listeners into the outline
                    // model's factory
                    getFactoryAdapter().adapt((INodeNotifier) newValue);
                }

                if (updateOutlineNow || (eventType == INodeNotifier.STRUCTURE_CHANGED) || (eventType == INodeNotifier.CONTENT_CHANGED) || (eventType == INodeNotifier.CHANGE)) {
                    StructuredViewer structuredViewer = (StructuredViewer) listener;
                    if ((structuredViewer.getControl() != null) && (!structuredViewer.getControl().isDisposed())) {
                        RefreshOutlineJob newJob = new RefreshOutlineJob(SWTUtil.getStandardDisplay(), ResourceHandler.getString("JFaceNodeAdapter.0"), structuredViewer, notifier); //$NON-NLS-1$
                        newJob.schedule();
                    }
                }
            }
        }
    }
    
    /**
     * Casts the inherited factory field; the constructor already required this factory type.
     */
    protected JFaceNodeAdapterFactoryForSpring getFactoryAdapter() {
        return (JFaceNodeAdapterFactoryForSpring) adapterFactory;
    }
    
}
