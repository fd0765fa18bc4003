// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the node adapter that
// gives the content outline its tree and labels; its class is the key of the outline's adapter factory.
package com.ibm.sse.editor.views.contentoutline;

import com.ibm.sse.model.INodeAdapter;

import org.eclipse.swt.graphics.Image;

public interface IJFaceNodeAdapter extends INodeAdapter {

    Object[] getChildren(Object node);

    Object getParent(Object node);

    boolean hasChildren(Object node);

    String getLabelText(Object node);

    Image getLabelImage(Object node);
}
