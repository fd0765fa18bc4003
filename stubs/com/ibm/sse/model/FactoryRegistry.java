// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the adapter factories of a model.
package com.ibm.sse.model;

import java.util.ArrayList;
import java.util.List;

public class FactoryRegistry implements IFactoryRegistry {

    private final List<AdapterFactory> factories = new ArrayList<>();

    public void addFactory(AdapterFactory factory) {
        factories.add(factory);
    }

    public AdapterFactory getFactoryFor(Object type) {
        for (AdapterFactory f : factories) {
            if (f.isFactoryForType(type)) {
                return f;
            }
        }
        return null;
    }

    public void removeFactoriesFor(Object type) {
        factories.removeIf(f -> f.isFactoryForType(type));
    }
}
