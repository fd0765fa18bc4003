// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): an adapter attached to a
// node of the structured model; it hears of every change of that node.
package com.ibm.sse.model;

public interface INodeAdapter {

    boolean isAdapterForType(Object type);

    /** eventType is one of the INodeNotifier constants; pos is the child index for ADD and REMOVE, else -1. */
    void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
