/*
 * Wraps the Spring IDE show-in-view action for one fixed editor: run sets that editor as active,
 * then delegates to the inherited run.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.SpringImages;

import org.eclipse.ui.IEditorPart;
import org.springframework.ide.eclipse.beans.ui.actions.ShowInView;

public final class ShowInViewAction extends ShowInView {

    private final IEditorPart part;

    public ShowInViewAction(final IEditorPart part) {
        this.part = part;
        setText("Show In Spring Beans &View");
        setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.SHOW_IN_VIEW_ACTION) );
    }


    /**
     * setActiveEditor comes first so that the inherited run uses the editor part captured by the
     * constructor.
     */
    public void run() {
        setActiveEditor(this, part);
        super.run(this);
    }

}
