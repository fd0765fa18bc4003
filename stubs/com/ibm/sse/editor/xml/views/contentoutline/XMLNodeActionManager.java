// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the context menu of the
// XML outline (see AbstractNodeActionManager).
package com.ibm.sse.editor.xml.views.contentoutline;

import com.ibm.sse.editor.xml.ui.actions.AbstractNodeActionManager;
import com.ibm.sse.model.IStructuredModel;

import org.eclipse.jface.viewers.Viewer;

/**
 * This stub adds no actions of its own, so the outline menu offers only Remove; the library's XML
 * action manager also adds and edits nodes.
 */
public class XMLNodeActionManager extends AbstractNodeActionManager {

    public XMLNodeActionManager(IStructuredModel model, Viewer viewer) {
        super(model, viewer);
    }
}
