// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): makes the adapters of one
// type (its key) for the nodes of a model.
package com.ibm.sse.model;

public interface AdapterFactory {

    boolean isFactoryForType(Object type);

    /** the node's adapter of this factory's type, created and attached if it has none */
    INodeAdapter adapt(INodeNotifier notifier);
}
