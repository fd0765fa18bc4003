// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the adapter factories of a model.
package com.ibm.sse.model;

public interface IFactoryRegistry {

    void addFactory(AdapterFactory factory);

    AdapterFactory getFactoryFor(Object type);

    void removeFactoriesFor(Object type);
}
