package com.privavik.eclipse.springframework.editor;

import com.ibm.sse.model.ModelLoader;
import com.ibm.sse.model.document.IDocumentCharsetDetector;
import com.ibm.sse.model.document.IDocumentLoader;
import com.ibm.sse.model.modelhandler.AbstractModelHandler;
import com.ibm.sse.model.xml.document.DocumentLoaderForXML;
import com.ibm.sse.model.xml.encoding.XMLDocumentCharsetDetector;
import com.ibm.sse.model.xml.encoding.XMLDocumentLoader;
import com.ibm.sse.model.xml.modelhandler.XMLModelLoader;

/**
 * Model handler for the Spring config content type. It reuses the XML charset detector and
 * loaders, so Spring files are parsed as ordinary XML.
 */
public class ModelHandlerForSpring extends AbstractModelHandler {
    static String AssociatedContentTypeID = "com.privavik.eclipse.springframework.springconfig";
    private static String ModelHandlerID = "com.privavik.eclipse.springframework.editor.modelhandlerforspring";

    public ModelHandlerForSpring() {
        super();
        setId(ModelHandlerID);
        setAssociatedContentTypeId(AssociatedContentTypeID);
    }

    /**
     * Returns an instance of an encoding detector appropriate for this model handler.
     * 
     * @return an instance of an encoding detector.
     */
    public IDocumentCharsetDetector getEncodingDetector() {
        return new XMLDocumentCharsetDetector();
    }

    /**
     * Returns an instance of a model loader appropriate for this model handler.
     * 
     * @return an instance of a model loader.
     */
    public ModelLoader getModelLoader() {
        return new XMLModelLoader();
    }

    /**
     * Returns an instance of a document loader appropriate for this model handler.
     * 
     * @return an instance of a document loader.
     */
    public IDocumentLoader getDocumentLoader() {
        // USE_FILE_BUFFERS is inherited and picks the file-buffer XML loader. When it is false,
        // the plain XML document loader is used.
        if (USE_FILE_BUFFERS) {
            return new DocumentLoaderForXML();
        }
        return new XMLDocumentLoader();
    }
}
