// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a model handler, registered with
// the extension point com.ibm.sse.model.modelhandler (<modelHandler class="..."/>): for files of its content type
// (or of a type based on it) the structured text editor takes the model from its model loader.
package com.ibm.sse.model.modelhandler;

import com.ibm.sse.model.ModelLoader;
import com.ibm.sse.model.document.IDocumentCharsetDetector;
import com.ibm.sse.model.document.IDocumentLoader;

public abstract class AbstractModelHandler {

    /** whether documents are shared through the platform's file buffers (whose charset detection is used) */
    protected static final boolean USE_FILE_BUFFERS = true;

    private String id;
    private String associatedContentTypeId;

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getAssociatedContentTypeId() {
        return associatedContentTypeId;
    }

    protected void setAssociatedContentTypeId(String contentTypeId) {
        this.associatedContentTypeId = contentTypeId;
    }

    public abstract IDocumentCharsetDetector getEncodingDetector();

    public abstract ModelLoader getModelLoader();

    public abstract IDocumentLoader getDocumentLoader();
}
