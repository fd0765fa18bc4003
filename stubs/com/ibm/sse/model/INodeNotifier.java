// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a node of the structured
// model that carries adapters and tells them of its changes.
package com.ibm.sse.model;

public interface INodeNotifier {
    /** an attribute or a value of the node changed (feature: the attribute node, or null) */
    int CHANGE = 1;
    /** a child was added (newValue: the child) */
    int ADD = 2;
    /** a child was removed (oldValue: the child) */
    int REMOVE = 3;
    /** the list of children changed (sent once after ADD/REMOVE) */
    int STRUCTURE_CHANGED = 4;
    /** the text content changed (feature: the changed text node) */
    int CONTENT_CHANGED = 5;

    void addAdapter(INodeAdapter adapter);

    /** the adapter of the given type; created by the factory registry when the node has none yet */
    INodeAdapter getAdapterFor(Object type);

    INodeAdapter getExistingAdapter(Object type);

    IFactoryRegistry getFactoryRegistry();

    void notify(int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
