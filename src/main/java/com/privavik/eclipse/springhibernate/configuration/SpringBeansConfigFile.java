package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.DocumentLoaderForXML;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.modelhandler.XMLModelLoader;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Spring beans config file and its XML model. When an editor has the file
 * open, the model is the editor's and the editor shows the changes; otherwise the model reads the file and, when
 * <code>writeChanges</code>, every change made through it is written back to
 * the file. Everyone asking for the same file meanwhile gets the same model, unless it does not write back and
 * the asker wants that: then the file is read anew into a model that does.
 */
public class SpringBeansConfigFile {

    /** models of files that no editor has open, with the file stamp they reflect and whether they write back */
    private static final Map<IFile, WeakReference<XMLModel>> MODELS = new HashMap<>();
    /**
     * Filled together with MODELS under its lock, so whenever MODELS holds a live model these hold
     * that file's stamp and write-back flag.
     */
    private static final Map<IFile, Long> STAMPS = new HashMap<>();
    private static final Map<IFile, Boolean> WRITES = new HashMap<>();

    private final IFile file;
    private final boolean writeChanges;
    /**
     * Opened on first use and then kept for this instance. It stays null after a failed read, so
     * each later call tries again.
     */
    private XMLModel model;

    public SpringBeansConfigFile(IFile file, boolean writeChanges) {
        this.file = file;
        this.writeChanges = writeChanges;
    }

    public XMLModel getXMLModel() {
        if (model == null) {
            model = openModel();
        }
        return model;
    }

    private XMLModel openModel() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                // An open editor's model takes precedence and is never cached here. The first
                // window and page with an editor on the file supply it.
                IEditorPart editor = pages[j].findEditor(new FileEditorInput(file));
                Object editorModel = editor == null ? null : editor.getAdapter(IStructuredModel.class);
                if (editorModel instanceof XMLModel) {
                    return (XMLModel) editorModel;
                }
            }
        }
        synchronized (MODELS) {
            WeakReference<XMLModel> ref = MODELS.get(file);
            // The weak reference lets the model go once nothing holds it. A cleared reference
            // means the file is read again.
            XMLModel cached = ref == null ? null : ref.get();
            // Reused only if the file is unchanged since the cached read or our own write, and,
            // when this asker writes back, only if the cached model does too.
            if (cached != null && STAMPS.get(file).longValue() == file.getModificationStamp()
                    && (!writeChanges || WRITES.get(file).booleanValue())) {
                return cached;
            }
            try {
                final IDocument document = new DocumentLoaderForXML().createNewStructuredDocument(file);
                XMLModel loaded = (XMLModel) new XMLModelLoader().createModel(document);
                if (writeChanges) {
                    // Every document change rewrites the whole file from the document text.
                    document.addDocumentListener(new IDocumentListener() {
                        public void documentAboutToBeChanged(DocumentEvent event) {
                        }

                        public void documentChanged(DocumentEvent event) {
                            write(document);
                        }
                    });
                }
                MODELS.put(file, new WeakReference<>(loaded));
                STAMPS.put(file, Long.valueOf(file.getModificationStamp()));
                WRITES.put(file, Boolean.valueOf(writeChanges));
                return loaded;
            } catch (Exception e) {
                SpringframeworkPlugin.getDefault().log("Unable to read " + file.getFullPath(), e);
                // Null tells callers the file could not be read, and getBeanXMLNode then finds no
                // bean.
                return null;
            }
        }
    }

    private void write(IDocument document) {
        try {
            byte[] bytes = document.get().getBytes(file.getCharset());
            file.setContents(new ByteArrayInputStream(bytes), true, true, null);
            synchronized (MODELS) {
                // Records the stamp of this write so the cached model still counts as current and
                // is not read again.
                STAMPS.put(file, Long.valueOf(file.getModificationStamp()));
            }
        } catch (Exception e) {
            SpringframeworkPlugin.getDefault().log("Unable to save " + file.getFullPath(), e);
        }
    }

    /**
     * The &lt;bean&gt; element whose id (or one of whose names) is the bean id,
     * or <code>null</code>.
     */
    public Node getBeanXMLNode(String beanId) {
        XMLModel xmlModel = getXMLModel();
        if (xmlModel == null || beanId == null) {
            return null;
        }
        NodeList beans = xmlModel.getDocument().getElementsByTagName(SpringTagUtils.BEAN_TAG);
        for (int i = 0; i < beans.getLength(); i++) {
            Element bean = (Element) beans.item(i);
            // An exact id match anywhere in the file wins over a name alias.
            if (beanId.equals(bean.getAttribute("id"))) {
                return bean;
            }
        }
        for (int i = 0; i < beans.getLength(); i++) {
            Element bean = (Element) beans.item(i);
            String names = bean.getAttribute("name");
            // The name attribute lists aliases split on commas, semicolons or whitespace, e.g.
            // "dao, userDao;repo" gives dao, userDao and repo.
            if (names != null && Arrays.asList(names.split("[,;\\s]+")).contains(beanId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The &lt;property&gt; element of that name in the bean, or <code>null</code>.
     */
    public Node getPropertyNode(String beanId, String propertyName) {
        Element bean = (Element) getBeanXMLNode(beanId);
        if (bean == null) {
            return null;
        }
        List properties = SpringTagUtils.getChildElementsByTagName(bean, SpringTagUtils.PROPERTY_TAG);
        for (int i = 0; i < properties.size(); i++) {
            Element property = (Element) properties.get(i);
            // propertyName must not be null.
            if (propertyName.equals(property.getAttribute("name"))) {
                return property;
            }
        }
        return null;
    }
}
