// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.views.BeansView): the Spring Beans view, a tree
// of Spring projects, their config files, beans, constructor arguments and properties. Its context menu takes the
// object contributions made to these nodes; a double-click opens the config file at the node's line.
package org.springframework.ide.eclipse.beans.ui.views;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.model.AbstractNode;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.springframework.ide.eclipse.beans.ui.model.ProjectNode;
import org.springframework.ide.eclipse.core.SpringCore;

public class BeansView extends ViewPart implements IResourceChangeListener {

    public static final String ID = "org.springframework.ide.eclipse.beans.ui.views.beansView";

    private TreeViewer viewer;

    public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return projectNodes();
            }

            public Object[] getChildren(Object node) {
                return ((AbstractNode) node).getChildren();
            }

            public Object getParent(Object node) {
                return ((AbstractNode) node).getParent();
            }

            public boolean hasChildren(Object node) {
                return getChildren(node).length > 0;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            public Image getImage(Object node) {
                if (node instanceof ProjectNode) {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
                } else if (node instanceof ConfigNode) {
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
                }
                return JavaUI.getSharedImages().getImage(node instanceof BeanNode ? org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_CLASS
                        : org.eclipse.jdt.ui.ISharedImages.IMG_FIELD_PUBLIC);
            }
        });
        viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
        viewer.addDoubleClickListener(e -> open((AbstractNode) ((IStructuredSelection) e.getSelection()).getFirstElement()));

        MenuManager menu = new MenuManager("#PopupMenu");
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(menu, viewer);
        getSite().setSelectionProvider(viewer);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
    }

    public void resourceChanged(IResourceChangeEvent event) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!viewer.getControl().isDisposed()) {
                viewer.refresh();
            }
        });
    }

    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /** Selects and reveals the given node. */
    public void select(AbstractNode node) {
        viewer.setSelection(new StructuredSelection(node), true);
    }

    private static Object[] projectNodes() {
        return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
                .map(p -> BeansCorePlugin.getModel().getProject(p)).filter(p -> p != null).map(ProjectNode::new).toArray();
    }

    /** The most specific node of the given config file that covers the line; null if the file is no config of a Spring project. */
    public static AbstractNode findNode(IFile file, int line) {
        IBeansProject project = BeansCorePlugin.getModel().getProject(file.getProject());
        if (project == null) {
            return null;
        }
        for (AbstractNode config : new ProjectNode(project).getChildren()) {
            if (((ConfigNode) config).getConfigFile().equals(file)) {
                AbstractNode node = config;
                for (boolean deeper = true; deeper;) {
                    deeper = false;
                    for (AbstractNode child : node.getChildren()) {
                        if (child.contains(line)) {
                            node = child;
                            deeper = true;
                            break;
                        }
                    }
                }
                return node;
            }
        }
        return null;
    }

    /** The node under the caret of the given text editor (or multi-page editor showing one). */
    public static AbstractNode findNode(IEditorPart editor) {
        IFile file = editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
        Object selection = file == null ? null : editor.getSite().getSelectionProvider().getSelection();
        return selection instanceof ITextSelection ? findNode(file, ((ITextSelection) selection).getStartLine() + 1) : null;
    }

    private void open(AbstractNode node) {
        AbstractNode config = node;
        while (config != null && !(config instanceof ConfigNode)) {
            config = config.getParent();
        }
        if (config == null) {
            return;
        }
        IFile file = ((ConfigNode) config).getConfigFile();
        try {
            IMarker marker = file.createMarker(IMarker.TEXT);
            marker.setAttribute(IMarker.LINE_NUMBER, Math.max(node.getStartLine(), 1));
            IDE.openEditor(getSite().getPage(), marker);
            marker.delete();
        } catch (CoreException e) {
            SpringCore.log("Cannot open " + file.getFullPath(), e);
        }
    }

}
