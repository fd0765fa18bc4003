/*
 * Adapts the Spring IDE open-Java-type action to one fixed editor: run marks that editor as
 * active, then hands over to the inherited behaviour.
 */
package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.SpringImages;

import org.eclipse.ui.IEditorPart;
import org.springframework.ide.eclipse.beans.ui.actions.OpenJavaType;

public class OpenJavaTypeAction extends OpenJavaType {

	 private final IEditorPart part;

	    public OpenJavaTypeAction(final IEditorPart part) {
	        this.part = part;
	        setText("Open Java &Type");
	        setImageDescriptor(SpringImages.getImageDescriptor( SpringImages.OPEN_TYPE_ACTION) );
	    }


	    /**
	     * The editor must be set before super.run so that the inherited action works against the
	     * part stored at construction.
	     */
	    public void run() {
	        setActiveEditor(this, part);
	        super.run(this);
	    }
}
