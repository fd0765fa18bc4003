// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.ui.actions.ShowInView): selects in the Spring Beans
// view the bean (or property) under the caret of the active beans config editor.
package org.springframework.ide.eclipse.beans.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.springframework.ide.eclipse.beans.ui.model.AbstractNode;
import org.springframework.ide.eclipse.beans.ui.views.BeansView;
import org.springframework.ide.eclipse.core.SpringCore;

public class ShowInView extends Action implements IEditorActionDelegate {

    private IEditorPart editor;

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        editor = targetEditor;
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void run(IAction action) {
        AbstractNode node = BeansView.findNode(editor);
        if (node == null) {
            editor.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage("No Spring bean at the cursor");
            return;
        }
        try {
            ((BeansView) editor.getSite().getPage().showView(BeansView.ID)).select(node);
        } catch (PartInitException e) {
            SpringCore.log("Cannot open the Spring Beans view", e);
        }
    }
}
