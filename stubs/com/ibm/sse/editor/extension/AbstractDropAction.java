// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): what happens when
// workspace resources are dropped onto a structured text editor. Registered with the extension point
// com.ibm.sse.editor.editorConfiguration as <dropAction target="EDITOR ID" class="..."/>; the event's data is the
// IResource[] dropped.
package com.ibm.sse.editor.extension;

import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDropAction {

    /** handles the drop; true if it did */
    public abstract boolean run(DropTargetEvent event, IExtendedSimpleEditor targetEditor);

    public boolean isSupportedData(Object data) {
        return data != null;
    }
}
