// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the editor a drop
// action works on.
package com.ibm.sse.editor.extension;

import org.eclipse.ui.IEditorPart;

public interface IExtendedSimpleEditor {

    /** the workbench part of the editor (the multi-page editor when the text editor is one of its pages) */
    IEditorPart getEditorPart();
}
