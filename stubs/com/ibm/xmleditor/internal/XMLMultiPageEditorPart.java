// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): its multi-page XML
// editor, here with one page, the source (createTextEditor). Its model (getModel, which subclasses may override to
// prepare the model) is fetched before the outline page or the model is handed out.
package com.ibm.xmleditor.internal;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.xml.StructuredTextEditorXML;
import com.ibm.sse.editor.xml.nls.ResourceHandler;
import com.ibm.sse.model.IStructuredModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class XMLMultiPageEditorPart extends MultiPageEditorPart {

    private StructuredTextEditor textEditor;

    protected StructuredTextEditor createTextEditor() {
        return new StructuredTextEditorXML();
    }

    public IStructuredModel getModel() {
        return textEditor == null ? null : textEditor.getModel();
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setPartName(input.getName());
    }

    protected void createPages() {
        textEditor = createTextEditor();
        try {
            setPageText(addPage(textEditor, getEditorInput()), ResourceHandler.getString("Source"));
        } catch (PartInitException e) {
            throw new IllegalStateException(e);
        }
        if (textEditor.getModel() != null) {
            getModel();
        }
    }

    public <T> T getAdapter(Class<T> type) {
        if (textEditor != null && textEditor.getModel() != null && (type == IContentOutlinePage.class || type == IStructuredModel.class)) {
            IStructuredModel model = getModel();
            return type == IStructuredModel.class ? type.cast(model) : textEditor.getAdapter(type);
        }
        T adapter = super.getAdapter(type);
        return adapter == null && textEditor != null ? textEditor.getAdapter(type) : adapter;
    }

    public void doSave(IProgressMonitor monitor) {
        textEditor.doSave(monitor);
    }

    public void doSaveAs() {
        textEditor.doSaveAs();
        setInput(textEditor.getEditorInput());
        setPartName(getEditorInput().getName());
    }

    public boolean isSaveAsAllowed() {
        return true;
    }
}
