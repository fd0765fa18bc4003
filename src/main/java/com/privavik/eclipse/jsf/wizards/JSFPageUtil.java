/*
 * Puts Java class name completion on an SWT text field. A JavaCompletionProcessor fed by the given
 * context provider is wrapped in a JDT content assistant for subject controls. The returned
 * handler installs that assistant on the field.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.jsf.contentassist.JavaCompletionProcessor.IContextProvider;

import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * Helpers for wizard pages.
 */
@SuppressWarnings({"restriction", "deprecation"})
public class JSFPageUtil {

    /**
     * Adds Java class name completion to a text field.
     */
    public static ContentAssistHandler addJavaClassContentAssist(Text textControl, IContextProvider contextProvider) {
        SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper
                .createJavaContentAssistant(new JavaCompletionProcessor(contextProvider));
        return ContentAssistHandler.createHandlerForText(textControl, contentAssistant);
    }

    private JSFPageUtil() {
    }
}
