// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the factory of the
// outline's node adapters (one adapter shared by all nodes), with the viewers that show them as its listeners.
package com.ibm.sse.editor.xml.views.contentoutline;

import com.ibm.sse.editor.views.contentoutline.IJFaceNodeAdapter;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.INodeAdapter;
import com.ibm.sse.model.INodeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JFaceNodeAdapterFactory implements AdapterFactory {

    protected INodeAdapter singletonAdapter;
    private final Object adapterKey;
    private final boolean registerAdapters;
    private final List<Object> listeners = new ArrayList<>();

    public JFaceNodeAdapterFactory() {
        this(IJFaceNodeAdapter.class, true);
    }

    /** registerAdapters: whether the adapters made are attached to their nodes (and so hear of their changes) */
    public JFaceNodeAdapterFactory(Object adapterKey, boolean registerAdapters) {
        this.adapterKey = adapterKey;
        this.registerAdapters = registerAdapters;
    }

    public boolean isFactoryForType(Object type) {
        return adapterKey.equals(type);
    }

    public INodeAdapter adapt(INodeNotifier notifier) {
        if (notifier == null) {
            return null;
        }
        INodeAdapter adapter = notifier.getExistingAdapter(adapterKey);
        if (adapter == null) {
            adapter = createAdapter(notifier);
            if (adapter != null && registerAdapters) {
                notifier.addAdapter(adapter);
            }
        }
        return adapter;
    }

    protected INodeAdapter createAdapter(INodeNotifier node) {
        if (singletonAdapter == null) {
            singletonAdapter = new JFaceNodeAdapter(this);
            initAdapter(singletonAdapter, node);
        }
        return singletonAdapter;
    }

    /** attaches the new adapter to the node's document too, so changes at the top of the tree reach the viewers */
    protected void initAdapter(INodeAdapter adapter, INodeNotifier node) {
        if (node instanceof Node) {
            Node document = node instanceof Document ? (Node) node : ((Node) node).getOwnerDocument();
            if (document instanceof INodeNotifier && registerAdapters) {
                ((INodeNotifier) document).addAdapter(adapter);
            }
        }
    }

    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** the viewers showing this factory's adapters */
    public Collection getListeners() {
        return new ArrayList<>(listeners);
    }
}
