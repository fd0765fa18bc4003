/*
 * Builds context menus for outline nodes in Spring files, choosing entries by the selected node's
 * Spring tag type. Bean and property elements get an edit action, and beans also get the
 * new-object actions and a new-property action. At the document level the new-object actions come
 * before the inherited add actions. Delete reuses the inherited action with the workbench's shared
 * delete icon.
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.springframework.action.EditBeanAction;
import com.privavik.eclipse.springframework.action.NewPropertyAction;
import com.ibm.sse.editor.xml.ui.actions.AbstractNodeActionManager;
import com.ibm.sse.editor.xml.views.contentoutline.XMLNodeActionManager;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.XMLModel;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpringNodeActionManager
extends XMLNodeActionManager {
    
    private IJavaProject javaProject;
    
    public SpringNodeActionManager(IJavaProject project, IStructuredModel model, Viewer viewer) {
        super(model, viewer);
        javaProject = project;
    }
    
    protected void contributeEditActions(IMenuManager menu, Node node) {
        // The tag type comes from the element name, and a text node takes its parent's type.
        switch (SpringTagUtils.getTagType(node)) {
            case SpringTagUtils.BEAN_TAG_TYPE:
                contributeAction(menu, new EditBeanAction(javaProject, (XMLModel) model, (Element) node));                
                menu.add(new Separator());
                addNewBeanActions(menu);
                menu.add(new Separator());
                contributeAction(menu, new NewPropertyAction(javaProject, (XMLModel) model, (Element) node));                
                break;
            case SpringTagUtils.PROPERTY_TAG_TYPE:
                // A property element is passed to the same edit action used for beans.
                contributeAction(menu, new EditBeanAction(javaProject, (XMLModel) model, (Element) node));                
                menu.add(new Separator());
                break;
          // Any other type, including unknown tags and non-element nodes, gets only a separator.
          default:
            menu.add(new Separator());
        }
    }
    
    protected void contributeAddDocumentChildActions(IMenuManager menu, Document document, int ic, int vc) {
        addNewBeanActions(menu);
        menu.add(new Separator());
        
        super.contributeAddDocumentChildActions(menu, document, ic, vc);
    }
    
    /**
     * Takes the actions from the configuration's shared list, so this menu and the outline's own
     * menu offer them in the same order.
     */
    private void addNewBeanActions(IMenuManager menu) {
        List aList = SpringContentOutlineConfiguration.getNewActions(javaProject, (XMLModel) model);

        Iterator iter = aList.iterator();
        while(iter.hasNext()) {
            contributeAction(menu, (Action) iter.next());
        }
    }
    
    protected Action createDeleteAction(List selection) {
        // The cast assumes the inherited method returns a DeleteAction; the icon is the only
        // change made to it.
        AbstractNodeActionManager.DeleteAction action = (AbstractNodeActionManager.DeleteAction) super.createDeleteAction(selection);
        action.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        
        return action;
    }

}
