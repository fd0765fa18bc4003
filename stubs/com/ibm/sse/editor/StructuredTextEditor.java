// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the text editor of a
// structured model. It holds the model of its document (from the model loader of the model handler registered for the
// file's content type with com.ibm.sse.model.modelhandler; the XML one otherwise), offers Content Assist, the node at
// the caret, and passes resources dropped on the text to the drop actions registered for its editor id with
// com.ibm.sse.editor.editorConfiguration.
package com.ibm.sse.editor;

import com.ibm.sse.editor.extension.AbstractDropAction;
import com.ibm.sse.editor.extension.IExtendedSimpleEditor;
import com.ibm.sse.editor.xml.nls.ResourceHandler;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.IndexedRegion;
import com.ibm.sse.model.ModelLoader;
import com.ibm.sse.model.modelhandler.AbstractModelHandler;
import com.ibm.sse.model.xml.modelhandler.XMLModelLoader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.dnd.IDragAndDropService;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.IUpdate;
import org.w3c.dom.Node;

public class StructuredTextEditor extends TextEditor implements IExtendedSimpleEditor {

    protected static final String EDITOR_CONFIGURATION = "com.ibm.sse.editor.editorConfiguration";
    protected static final String MODEL_HANDLER = "com.ibm.sse.model.modelhandler";
    private static final String CONTENT_ASSIST = "ContentAssistProposal";

    private IStructuredModel model;

    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        IDocument document = input == null ? null : getDocumentProvider().getDocument(input);
        model = document == null ? null : getModelLoader().createModel(document);
    }

    private ModelLoader getModelLoader() {
        IFile file = getFileInEditor();
        try {
            IContentDescription description = file == null ? null : file.getContentDescription();
            for (IContentType type = description == null ? null : description.getContentType(); type != null; type = type.getBaseType()) {
                for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(MODEL_HANDLER)) {
                    AbstractModelHandler handler = (AbstractModelHandler) e.createExecutableExtension("class");
                    if (type.getId().equals(handler.getAssociatedContentTypeId())) {
                        return handler.getModelLoader();
                    }
                }
            }
        } catch (CoreException e) {
            Platform.getLog(StructuredTextEditor.class).log(e.getStatus());
        }
        return new XMLModelLoader();
    }

    public IStructuredModel getModel() {
        return model;
    }

    public IFile getFileInEditor() {
        IEditorInput input = getEditorInput();
        return input == null ? null : input.getAdapter(IFile.class);
    }

    /** the deepest node at the caret */
    public Node getCursorNode() {
        ISelection selection = getSelectionProvider() == null ? null : getSelectionProvider().getSelection();
        if (model == null || !(selection instanceof ITextSelection)) {
            return null;
        }
        IndexedRegion region = model.getIndexedRegion(((ITextSelection) selection).getOffset());
        return region instanceof Node ? (Node) region : null;
    }

    public IEditorPart getEditorPart() {
        return getSite() instanceof MultiPageEditorSite ? ((MultiPageEditorSite) getSite()).getMultiPageEditor() : this;
    }

    protected void createActions() {
        super.createActions();
        ContentAssistAction action = new ContentAssistAction(ResourceHandler.getResourceBundle(), CONTENT_ASSIST + ".", this);
        action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        setAction(CONTENT_ASSIST, action);
    }

    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        addContextMenuActions(menu);
    }

    /** adds this editor's actions to its context menu (Content Assist, where the viewer has it) */
    protected void addContextMenuActions(IMenuManager menu) {
        IAction action = getAction(CONTENT_ASSIST);
        if (action instanceof IUpdate) {
            ((IUpdate) action).update();
        }
        if (action != null && action.isEnabled()) {
            addAction(menu, ITextEditorActionConstants.GROUP_EDIT, CONTENT_ASSIST);
        }
    }

    public <T> T getAdapter(Class<T> required) {
        if (required == IStructuredModel.class) {
            return required.cast(model);
        }
        return super.getAdapter(required);
    }

    protected void initializeDragAndDrop(ISourceViewer viewer) {
        super.initializeDragAndDrop(viewer);
        List<Object> actions = getConfigurations("dropAction", getEditorId(getSite()));
        IDragAndDropService dnd = getSite().getService(IDragAndDropService.class);
        if (actions.isEmpty() || dnd == null) {
            return;
        }
        dnd.addMergedDropTarget(viewer.getTextWidget(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT,
                new Transfer[] { ResourceTransfer.getInstance() }, new DropTargetAdapter() {
                    public void dragEnter(DropTargetEvent event) {
                        dragOperationChanged(event);
                    }

                    public void dragOperationChanged(DropTargetEvent event) {
                        if ((event.operations & DND.DROP_COPY) != 0) {
                            event.detail = DND.DROP_COPY;
                        }
                    }

                    public void drop(DropTargetEvent event) {
                        for (Object a : actions) {
                            AbstractDropAction action = (AbstractDropAction) a;
                            if (event.data != null && action.isSupportedData(event.data) && action.run(event, StructuredTextEditor.this)) {
                                return;
                            }
                        }
                    }
                });
    }

    /** the id the editor's contributions are registered for: that of the multi-page editor it is a page of, or its own */
    protected static String getEditorId(IWorkbenchPartSite site) {
        return site instanceof MultiPageEditorSite ? ((MultiPageEditorSite) site).getMultiPageEditor().getSite().getId() : site.getId();
    }

    /** new objects of the editor configurations of this kind registered for the editor id */
    protected static List<Object> getConfigurations(String kind, String editorId) {
        List<Object> result = new ArrayList<>();
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EDITOR_CONFIGURATION)) {
            if (e.getName().equals(kind) && editorId.equals(e.getAttribute("target"))) {
                try {
                    result.add(e.createExecutableExtension("class"));
                } catch (CoreException ex) {
                    Platform.getLog(StructuredTextEditor.class).log(ex.getStatus());
                }
            }
        }
        return result;
    }
}
