/*
 * Outline configuration for Spring bean files. It supplies the Spring node action manager for
 * context menus, and it extends the inherited outline menu with two radio actions for the outline
 * mode plus the four new-object actions. The Java project comes from the edited file's project and
 * is cached on first use. The same list of new-object actions is built here for the outline menu
 * and by the node action manager.
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.springframework.action.NewSpringBeanAction;
import com.privavik.eclipse.springframework.action.NewSpringDSSFAction;
import com.privavik.eclipse.springframework.action.NewSpringDataSourceAction;
import com.privavik.eclipse.springframework.action.NewSpringSessionFactoryAction;
import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.xml.views.contentoutline.XMLContentOutlineConfiguration;
import com.ibm.sse.editor.xml.views.contentoutline.XMLNodeActionManager;
import com.ibm.sse.model.xml.document.XMLModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TreeViewer;

public class SpringContentOutlineConfiguration
extends XMLContentOutlineConfiguration {
    
    /**
     * Null until getJavaProject first runs; it is then kept for the editor's life.
     */
    private IJavaProject javaProject;
    
    protected XMLNodeActionManager createNodeActionManager(TreeViewer treeViewer) {
        return new SpringNodeActionManager(getJavaProject(), getEditor().getModel(), treeViewer);
    }
    
    protected IContributionItem[] createMenuContributions(TreeViewer viewer) {
        IContributionItem[] items = super.createMenuContributions(viewer);
        
        if(items == null) {
            items = new IContributionItem[0];
        }

        // curIdx marks the next free slot after the inherited items.
        int curIdx = items.length;
        // Eight extra slots: two separators, two mode actions and the four actions from
        // getNewActions; for example, 3 inherited items give an array of 11 that is filled
        // exactly.
        IContributionItem[] combinedItems = new IContributionItem[items.length + 8];
        if(items.length > 0) {
            System.arraycopy(items, 0, combinedItems, 0, items.length);
        }
        
        combinedItems[curIdx++] = new Separator();
        
        // Both mode actions share this configuration's factory, cast to the Spring factory, and
        // the same viewer, so either action can switch the mode and refresh the tree.
        IAction action = new ChangeOutlineModeAction("XML Outline", (JFaceNodeAdapterFactoryForSpring) getFactory(), viewer, JFaceNodeAdapterFactoryForSpring.XML_OUTLINE);
        combinedItems[curIdx++] = new ActionContributionItem(action);

        action = new ChangeOutlineModeAction("Spring Outline", (JFaceNodeAdapterFactoryForSpring) getFactory(), viewer, JFaceNodeAdapterFactoryForSpring.STD_SPRING_OUTLINE);
        combinedItems[curIdx++] = new ActionContributionItem(action);
        
        combinedItems[curIdx++] = new Separator();
        
        IJavaProject javaProject = getJavaProject();
        XMLModel xmlModel = (XMLModel) getEditor().getModel();
        List aList = getNewActions(javaProject, xmlModel);
        Iterator iter = aList.iterator();
        while(iter.hasNext()) {
            combinedItems[curIdx++] = new ActionContributionItem((IAction) iter.next());
        }
        
        return combinedItems;
    }
    
    private IJavaProject getJavaProject() {
        if(javaProject == null) {
            StructuredTextEditor editor = getEditor();
            // Requires the editor to hold a workspace file; the project found is reused on every
            // later call.
            IFile file = editor.getFileInEditor();
            javaProject = JavaCore.create(file.getProject());
        }
        return javaProject;
    }

    /**
     * Builds fresh actions on each call, all bound to the same project and model, in a fixed
     * order: bean, data source, session factory, then NewSpringDSSFAction.
     */
    public static List getNewActions(IJavaProject javaProject, XMLModel xmlModel) {
        List aList = new ArrayList();

        IAction action = new NewSpringBeanAction(javaProject, xmlModel);
        aList.add(action);

        action = new NewSpringDataSourceAction(javaProject, xmlModel);
        aList.add(action);
        
        action = new NewSpringSessionFactoryAction(javaProject, xmlModel);
        aList.add(action);

        action = new NewSpringDSSFAction(javaProject, xmlModel);
        aList.add(action);
        
        return aList;
    }
    
}
