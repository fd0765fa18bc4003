package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.springframework.outline.JFaceNodeAdapterFactoryForSpring;
import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.views.contentoutline.IJFaceNodeAdapter;
import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.xmleditor.internal.XMLMultiPageEditorPart;

/**
 * Multi-page XML editor that uses the Spring text editor and Spring outline labels.
 */
public class SpringConfigEditor extends XMLMultiPageEditorPart {

    public static final String ID = "com.privavik.eclipse.springframework.springconfigeditor";

    // last editor model seen by this editor
    private IStructuredModel last;

    protected StructuredTextEditor createTextEditor() {
        return new StructuredTextEditorSpring();
    }

    /**
     * Each time a different model comes back, its outline adapter factories are swapped for the
     * Spring one. A model already seen is not touched again.
     */
    public IStructuredModel getModel() {
        IStructuredModel model = super.getModel();

        // check to see if the model changed; if it did,
        // reset the contentoutline node adapters
        if (model != this.last) {
            IFactoryRegistry factoryRegistry = model.getFactoryRegistry();
            // Existing factories for this adapter type are removed first so the Spring factory is
            // the only one registered.
            factoryRegistry.removeFactoriesFor(IJFaceNodeAdapter.class);
            factoryRegistry.addFactory(new JFaceNodeAdapterFactoryForSpring());

            // remember this model
            this.last = model;
        }
        return model;
    }
}
