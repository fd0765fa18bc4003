// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the source viewer
// configuration of the XML editor: no spell checking of the markup; content assist from the processor a subclass
// makes (registered for an editor id with com.ibm.sse.editor.editorConfiguration as <sourceViewerConfiguration
// target="EDITOR ID" class="..."/>).
package com.ibm.sse.editor.xml;

import com.ibm.sse.editor.StructuredTextEditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class StructuredTextViewerConfigurationXML extends TextSourceViewerConfiguration {

    private StructuredTextEditor editor;

    public StructuredTextViewerConfigurationXML() {
        super(EditorsUI.getPreferenceStore());
    }

    public void setEditor(StructuredTextEditor editor) {
        this.editor = editor;
    }

    /** the editor being configured (its file and model are there once its input is set) */
    public StructuredTextEditor getEditor() {
        return editor;
    }

    /** the content assist processor of the editor's text; none here */
    protected IContentAssistProcessor createContentAssistProcessor() {
        return null;
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        IContentAssistProcessor processor = createContentAssistProcessor();
        if (processor == null) {
            return null;
        }
        ContentAssistant assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
        return assistant;
    }

    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        return null;
    }
}
