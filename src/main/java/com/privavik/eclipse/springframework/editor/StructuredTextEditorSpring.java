/*
 * Extends the XML text editor with Spring context-menu actions. createActions builds the Java
 * project of the edited file and a Spring submenu of four creation actions that share that project
 * and the editor's XML model. addContextMenuActions appends the show-in-view and open-type actions
 * and that submenu to the additions group, so it needs the submenu built by createActions. Each
 * time the menu is about to show, an edit action is added for the bean or property element nearest
 * the cursor, if there is one.
 */
package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.springframework.action.EditBeanAction;
import com.privavik.eclipse.springframework.action.NewSpringBeanAction;
import com.privavik.eclipse.springframework.action.NewSpringDSSFAction;
import com.privavik.eclipse.springframework.action.NewSpringDataSourceAction;
import com.privavik.eclipse.springframework.action.NewSpringSessionFactoryAction;
import com.privavik.eclipse.springframework.action.OpenJavaTypeAction;
import com.privavik.eclipse.springframework.action.ShowInViewAction;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.ibm.sse.editor.xml.StructuredTextEditorXML;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StructuredTextEditorSpring extends StructuredTextEditorXML {

    /**
     * Built once with this editor and reused every time the context menu is filled.
     */
    private final IAction showInBeansView = new ShowInViewAction(this);
    private final IAction openType = new OpenJavaTypeAction(this);
    private MenuManager newMenu;
    private IJavaProject javaProject;

    protected void createActions() {
        super.createActions();
        // The project comes from the edited file and is shared by the creation actions and the
        // per-menu edit action.
        javaProject = JavaCore.create(getFileInEditor().getProject());

        newMenu = new MenuManager("Spring");
        // Each creation action receives the model as it is when createActions runs.
        newMenu.add(new NewSpringBeanAction(javaProject, (XMLModel) getModel()));
        newMenu.add(new NewSpringDataSourceAction(javaProject, (XMLModel) getModel()));
        newMenu.add(new NewSpringSessionFactoryAction(javaProject, (XMLModel) getModel()));
        newMenu.add(new NewSpringDSSFAction(javaProject, (XMLModel) getModel()));
    }

    protected void addContextMenuActions(IMenuManager menu) {
        super.addContextMenuActions(menu);
        menu.appendToGroup("additions", new Separator());
        menu.appendToGroup("additions", showInBeansView);
        menu.appendToGroup("additions", openType);
        menu.appendToGroup("additions", newMenu);
    }

    public void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);

        Element node = getBeanOrPropertyNode();
        if (node != null) {
            // A new edit action is made on every menu showing, bound to the element under the
            // cursor at that moment.
            EditBeanAction bean = new EditBeanAction(javaProject, (XMLModel) getModel(), node);
            menu.add(bean);
        }
    }

    // walks up from the cursor to the nearest bean or property node
    private Element getBeanOrPropertyNode() {
        // Walks up from the cursor node, passing over non-element nodes; with the cursor in text
        // inside a property inside a bean, the property is returned because the nearest match
        // wins.
        Node node = getCursorNode();
        while (node != null) {
            int nodeType = SpringTagUtils.getTagType(node);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                // text takes its element's tag type
            } else if (nodeType == SpringTagUtils.BEAN_TAG_TYPE) {
                return (Element) node;
            } else if (nodeType == SpringTagUtils.PROPERTY_TAG_TYPE) {
                return (Element) node;
            }

            node = node.getParentNode();
        }
        // The loop ends only when node is null, so this returns null when no bean or property
        // ancestor exists, and then no edit action is added.
        return (Element) node;
    }
}
