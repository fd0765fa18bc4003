/*
 * Tree content and label callbacks for one outline presentation; the node adapter forwards its
 * tree queries here and passes itself for label text.
 */
package com.privavik.eclipse.springframework.outline;

import org.eclipse.swt.graphics.Image;

public interface IOutlineProvider {
    
    public Object[] getChildren(Object node);
    
    public Image getLabelImage(Object node);
    
    public String getLabelText(JFaceNodeAdapterForSpring adapter, Object node);
    
    public String getNodeName(Object node);
    
    public Object getParent(Object node);
    
    public boolean hasChildren(Object node);
}
