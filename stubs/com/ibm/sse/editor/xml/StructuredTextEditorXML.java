// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the XML source editor.
// Its viewer configuration and outline configuration are the XML ones, or those registered for its editor id with
// com.ibm.sse.editor.editorConfiguration (<sourceViewerConfiguration .../>, <contentOutlineConfiguration .../>).
package com.ibm.sse.editor.xml;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.xml.views.contentoutline.XMLContentOutlineConfiguration;

import java.util.List;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class StructuredTextEditorXML extends StructuredTextEditor {

    private ContentOutlinePage outlinePage;

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        List<Object> registered = getConfigurations("sourceViewerConfiguration", getEditorId(site));
        StructuredTextViewerConfigurationXML configuration = registered.isEmpty() ? new StructuredTextViewerConfigurationXML()
                : (StructuredTextViewerConfigurationXML) registered.get(0);
        configuration.setEditor(this);
        setSourceViewerConfiguration(configuration);
        super.init(site, input);
    }

    public <T> T getAdapter(Class<T> required) {
        if (required == IContentOutlinePage.class && getModel() != null) {
            if (outlinePage == null || (outlinePage.getControl() != null && outlinePage.getControl().isDisposed())) {
                List<Object> registered = getConfigurations("contentOutlineConfiguration", getEditorId(getSite()));
                XMLContentOutlineConfiguration configuration = registered.isEmpty() ? new XMLContentOutlineConfiguration()
                        : (XMLContentOutlineConfiguration) registered.get(0);
                configuration.setEditor(this);
                outlinePage = configuration.createOutlinePage();
            }
            return required.cast(outlinePage);
        }
        return super.getAdapter(required);
    }
}
