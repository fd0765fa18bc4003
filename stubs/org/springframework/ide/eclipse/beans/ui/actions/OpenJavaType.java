// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.actions.OpenJavaType): opens the class of the
// bean under the caret of the active beans config editor in the Java editor.
package org.springframework.ide.eclipse.beans.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.springframework.ide.eclipse.beans.ui.model.AbstractNode;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.springframework.ide.eclipse.beans.ui.views.BeansView;
import org.springframework.ide.eclipse.core.SpringCore;

public class OpenJavaType extends Action implements IEditorActionDelegate {

    private IEditorPart editor;

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        editor = targetEditor;
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void run(IAction action) {
        AbstractNode node = BeansView.findNode(editor);
        while (node != null && !(node instanceof BeanNode)) {
            node = node.getParent();
        }
        String className = node == null ? null : ((BeanNode) node).getClassName();
        try {
            IType type = className == null ? null : JavaCore.create(((BeanNode) node).getConfigNode().getConfigFile()
                    .getProject()).findType(className.replace('$', '.'));
            if (type != null) {
                JavaUI.openInEditor(type);
            } else {
                editor.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(
                        className == null ? "No Spring bean class at the cursor" : "Class '" + className + "' not found");
            }
        } catch (CoreException e) {
            SpringCore.log("Cannot open class " + className, e);
        }
    }
}
