// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): how the outline of an
// XML editor is made: a tree of the model's document built through the node adapters of the model's outline adapter
// factory, its context menu from a node action manager, items for its view menu. Another configuration is registered
// with the extension point com.ibm.sse.editor.editorConfiguration as <contentOutlineConfiguration target="EDITOR ID"
// class="..."/>.
package com.ibm.sse.editor.xml.views.contentoutline;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.views.contentoutline.IJFaceNodeAdapter;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.IndexedRegion;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class XMLContentOutlineConfiguration {

    private StructuredTextEditor editor;

    public void setEditor(StructuredTextEditor editor) {
        this.editor = editor;
    }

    public StructuredTextEditor getEditor() {
        return editor;
    }

    /** the outline adapter factory of the editor's model (a plain one is added if the model has none) */
    protected JFaceNodeAdapterFactory getFactory() {
        IFactoryRegistry registry = getEditor().getModel().getFactoryRegistry();
        AdapterFactory factory = registry.getFactoryFor(IJFaceNodeAdapter.class);
        if (factory == null) {
            factory = new JFaceNodeAdapterFactory(IJFaceNodeAdapter.class, true);
            registry.addFactory(factory);
        }
        return (JFaceNodeAdapterFactory) factory;
    }

    protected XMLNodeActionManager createNodeActionManager(TreeViewer treeViewer) {
        return new XMLNodeActionManager(getEditor().getModel(), treeViewer);
    }

    /** items for the outline's view menu; none here */
    protected IContributionItem[] createMenuContributions(TreeViewer viewer) {
        return null;
    }

    public ContentOutlinePage createOutlinePage() {
        return new ContentOutlinePage() {
            public void createControl(Composite parent) {
                super.createControl(parent);
                TreeViewer viewer = getTreeViewer();
                NodeProvider provider = new NodeProvider();
                viewer.setContentProvider(provider);
                viewer.setLabelProvider(provider);
                viewer.setInput(((XMLModel) getEditor().getModel()).getDocument());

                XMLNodeActionManager actions = createNodeActionManager(viewer);
                MenuManager menu = new MenuManager();
                menu.setRemoveAllWhenShown(true);
                menu.addMenuListener(m -> actions.fillContextMenu(m, viewer.getSelection()));
                viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));

                IContributionItem[] items = createMenuContributions(viewer);
                if (items != null) {
                    IMenuManager viewMenu = getSite().getActionBars().getMenuManager();
                    for (IContributionItem item : items) {
                        viewMenu.add(item);
                    }
                    getSite().getActionBars().updateActionBars();
                }

                // a node picked in the outline is shown in the editor
                viewer.addSelectionChangedListener(e -> {
                    Object o = ((IStructuredSelection) e.getSelection()).getFirstElement();
                    if (o instanceof IndexedRegion && ((IndexedRegion) o).getStartOffset() >= 0 && viewer.getControl().isFocusControl()) {
                        getEditor().selectAndReveal(((IndexedRegion) o).getStartOffset(), 0);
                    }
                });
            }
        };
    }

    /** the tree and labels, from each node's outline adapter */
    private class NodeProvider extends LabelProvider implements ITreeContentProvider {

        private Viewer viewer;
        private JFaceNodeAdapterFactory factory;

        private IJFaceNodeAdapter adapter(Object node) {
            return node instanceof INodeNotifier ? (IJFaceNodeAdapter) ((INodeNotifier) node).getAdapterFor(IJFaceNodeAdapter.class) : null;
        }

        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        public Object[] getChildren(Object node) {
            IJFaceNodeAdapter a = adapter(node);
            return a == null ? new Object[0] : a.getChildren(node);
        }

        public Object getParent(Object node) {
            IJFaceNodeAdapter a = adapter(node);
            return a == null ? null : a.getParent(node);
        }

        public boolean hasChildren(Object node) {
            IJFaceNodeAdapter a = adapter(node);
            return a != null && a.hasChildren(node);
        }

        public String getText(Object node) {
            IJFaceNodeAdapter a = adapter(node);
            return a == null ? String.valueOf(node) : a.getLabelText(node);
        }

        public Image getImage(Object node) {
            IJFaceNodeAdapter a = adapter(node);
            return a == null ? null : a.getLabelImage(node);
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            viewer = v;
            if (newInput != null && factory == null) {
                factory = getFactory();
                factory.addListener(v);
            }
        }

        public void dispose() {
            if (factory != null) {
                factory.removeListener(viewer);
            }
            super.dispose();
        }
    }
}
