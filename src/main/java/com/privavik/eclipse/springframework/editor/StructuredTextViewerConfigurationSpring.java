package com.privavik.eclipse.springframework.editor;

import com.ibm.sse.editor.xml.StructuredTextViewerConfigurationXML;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Viewer configuration of the Spring config editor's text: content assist
 * from SpringAssistProcessor over the Java project of the file.
 */
public class StructuredTextViewerConfigurationSpring extends StructuredTextViewerConfigurationXML {

    protected IContentAssistProcessor createContentAssistProcessor() {
        return new SpringAssistProcessor(JavaCore.create(getEditor().getFileInEditor().getProject()));
    }
}
