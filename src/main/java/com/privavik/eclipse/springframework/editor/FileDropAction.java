/*
 * Handles a drop of a single Java source or class file onto the Spring configuration editor by
 * opening the new-bean wizard for the type that file declares. isSupportedData and dropResource
 * both use getTypeInFile to turn the dropped resource into a type. dropResource then looks that
 * type up by its fully qualified name in the Java project of the file being edited. It passes the
 * result to the wizard together with the editor's XML model.
 */
package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.wizards.NewSpringBeanWizard;
import com.ibm.sse.editor.extension.AbstractDropAction;
import com.ibm.sse.editor.extension.IExtendedSimpleEditor;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class FileDropAction extends AbstractDropAction {

    public boolean run(DropTargetEvent event, IExtendedSimpleEditor targetEditor) {
        // The drop data is cast to an IResource array, so the transfer must carry workspace
        // resources or the cast throws ClassCastException.
        return dropResource((IResource[]) event.data, targetEditor.getEditorPart());
    }

    /**
     * Returns true as soon as the single dropped resource yields a type, even when no wizard opens
     * because the editor has no file or the type is not found in its project; false means no
     * single recognised type or a logged Java model failure.
     */
    public static boolean dropResource(IResource[] resource, IEditorPart editorPart) {
        try {
            if ((resource != null) && (resource.length == 1)) {
                IType typeDropped = getTypeInFile(resource[0]);
                if (typeDropped != null) {
                    IEditorInput editorInput = editorPart.getEditorInput();
                    IFile file = (IFile) editorInput.getAdapter(IResource.class);
                    // The adapter is null when the editor input is not a workspace file, and then
                    // no project is built and no wizard opens.
                    IJavaProject project = file == null ? null : JavaCore.create(file.getProject());
                    if (project != null) {
                        // The type is resolved again in the target project, so a class dropped
                        // from project A onto an editor in project B is used only if B's classpath
                        // resolves the same fully qualified name.
                        IType type = project.findType(typeDropped.getFullyQualifiedName());
                        if (type != null) {
                            XMLModel model = (XMLModel) editorPart
                                    .getAdapter(IStructuredModel.class);
                            NewSpringBeanWizard wizard = new NewSpringBeanWizard(project, model,
                                    null);
                            wizard.setBeanClass(type);
                            WizardUtil.launchWizard(wizard);
                        }
                    }
                    return true;
                }
            }
        } catch (JavaModelException e) {
            // Only the project lookup can throw here; the failure is logged and the drop falls
            // through to false.
            SpringframeworkPlugin.getDefault().log(e);
        }

        return false;
    }

    /**
     * Chooses by file extension: a .java file gives its compilation unit's primary type, a .class
     * file gives its class file's type, and anything else, folders included, gives null. The
     * extension match is case-sensitive, so "Foo.JAVA" is not recognised.
     */
    private static IType getTypeInFile(IResource resource) {
        if (resource instanceof IFile) {
            IFile file = (IFile) resource;
            if ("java".equals(file.getProjectRelativePath().getFileExtension())) {
                ICompilationUnit compilationUnit = JavaCore.createCompilationUnitFrom(file);
                if (compilationUnit != null) {
                    // The primary type is the one named after the file, so a unit without such a
                    // type yields null and the file counts as unsupported.
                    return compilationUnit.findPrimaryType();
                }
            } else if ("class".equals(file.getProjectRelativePath().getFileExtension())) {
                IClassFile classFile = JavaCore.createClassFileFrom(file);
                if (classFile != null) {
                    try {
                        return classFile.getType();
                    } catch (RuntimeException e) {
                        // An unreadable class file is logged and treated as unsupported rather
                        // than failing the drag.
                        SpringframeworkPlugin.getDefault().log("Classfile DnD", e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns whether this resource drag/drop handler supports the data being dropped.
     * 
     * @param data the data to check
     * 
     * @return <code>true</code> if the data is supported
     */
    public boolean isSupportedData(Object data) {
        // Applies the same single-resource rule as dropResource but skips the project lookup, so a
        // file accepted here may still open no wizard.
        IResource resources[] = (IResource[]) data;
        if (resources.length == 1) {
            IType type = getTypeInFile(resources[0]);
            if (type != null) {
                return true;
            }
        }

        return false;
    }
}
