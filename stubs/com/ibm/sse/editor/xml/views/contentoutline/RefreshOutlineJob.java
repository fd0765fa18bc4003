// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): refreshes a node (or,
// for the document or no node, the whole tree) in an outline viewer on the display thread.
package com.ibm.sse.editor.xml.views.contentoutline;

import com.ibm.sse.model.INodeNotifier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Document;

public class RefreshOutlineJob extends UIJob {

    private final StructuredViewer viewer;
    private final INodeNotifier node;

    public RefreshOutlineJob(Display display, String name, StructuredViewer viewer, INodeNotifier node) {
        super(display, name);
        setSystem(true);
        this.viewer = viewer;
        this.node = node;
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        Control control = viewer.getControl();
        if (control != null && !control.isDisposed()) {
            if (node == null || node instanceof Document) {
                viewer.refresh(true);
            } else {
                viewer.refresh(node, true);
            }
        }
        return Status.OK_STATUS;
    }
}
