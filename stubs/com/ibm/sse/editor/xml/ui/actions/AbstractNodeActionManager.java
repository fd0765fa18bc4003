// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): fills the context menu
// of the outline for the selected nodes: a node's edit actions, the document's actions when nothing is selected (or
// the document is), and Remove for the selected nodes, which takes them out of the model as one change.
package com.ibm.sse.editor.xml.ui.actions;

import com.ibm.sse.editor.xml.nls.ResourceHandler;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.XMLModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AbstractNodeActionManager {

    protected IStructuredModel model;
    protected Viewer viewer;

    protected AbstractNodeActionManager(IStructuredModel model, Viewer viewer) {
        this.model = model;
        this.viewer = viewer;
    }

    public void fillContextMenu(IMenuManager menu, ISelection selection) {
        List<Node> nodes = new ArrayList<>();
        if (selection instanceof IStructuredSelection) {
            for (Object o : ((IStructuredSelection) selection).toList()) {
                if (o instanceof Node) {
                    nodes.add((Node) o);
                }
            }
        }
        if (nodes.isEmpty() || (nodes.size() == 1 && nodes.get(0).getNodeType() == Node.DOCUMENT_NODE)) {
            Document document = ((XMLModel) model).getDocument();
            int count = document.getChildNodes().getLength();
            contributeAddDocumentChildActions(menu, document, count, count);
            return;
        }
        if (nodes.size() == 1) {
            contributeEditActions(menu, nodes.get(0));
        }
        contributeAction(menu, createDeleteAction(nodes));
    }

    protected void contributeEditActions(IMenuManager menu, Node node) {
    }

    /** actions adding children to the document; ic: the index a child goes to, vc: the number of children */
    protected void contributeAddDocumentChildActions(IMenuManager menu, Document document, int ic, int vc) {
    }

    protected void contributeAction(IMenuManager menu, Action action) {
        menu.add(action);
    }

    protected Action createDeleteAction(List selection) {
        return new DeleteAction(selection);
    }

    public class DeleteAction extends Action {

        private final List nodes;

        public DeleteAction(List nodes) {
            super(ResourceHandler.getString("_UI_MENU_REMOVE"));
            this.nodes = nodes;
        }

        public void run() {
            model.beginRecording(this);
            try {
                for (Object o : nodes) {
                    Node node = (Node) o;
                    Node parent = node.getParentNode();
                    if (parent != null) {
                        // the line break and indent before the node go with it
                        Node before = node.getPreviousSibling();
                        parent.removeChild(node);
                        if (before != null && before.getNodeType() == Node.TEXT_NODE && before.getNodeValue().trim().isEmpty()) {
                            parent.removeChild(before);
                        }
                    }
                }
            } finally {
                model.endRecording(this);
            }
        }
    }
}
