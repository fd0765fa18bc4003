// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): keeps a notifier's adapters,
// creates missing ones through the factory registry and passes changes on to them.
package com.ibm.sse.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps distinct adapters in a lazily made list, asks the registry's factory when none matches a
 * type, and notifies a copy, so adapters may be added meanwhile.
 */
public abstract class AbstractNotifier implements INodeNotifier {

    private List<INodeAdapter> adapters;

    public void addAdapter(INodeAdapter adapter) {
        if (adapters == null) {
            adapters = new ArrayList<>(2);
        }
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    public INodeAdapter getExistingAdapter(Object type) {
        if (adapters != null) {
            for (INodeAdapter a : adapters) {
                if (a.isAdapterForType(type)) {
                    return a;
                }
            }
        }
        return null;
    }

    public INodeAdapter getAdapterFor(Object type) {
        INodeAdapter adapter = getExistingAdapter(type);
        if (adapter == null) {
            IFactoryRegistry registry = getFactoryRegistry();
            AdapterFactory factory = registry == null ? null : registry.getFactoryFor(type);
            if (factory != null) {
                adapter = factory.adapt(this);
            }
        }
        return adapter;
    }

    public void notify(int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        if (adapters != null) {
            for (INodeAdapter a : new ArrayList<>(adapters)) {
                a.notifyChanged(this, eventType, changedFeature, oldValue, newValue, pos);
            }
        }
    }

    public abstract IFactoryRegistry getFactoryRegistry();
}
