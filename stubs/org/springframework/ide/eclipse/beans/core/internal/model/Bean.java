// Stand-in for Spring IDE 1.x: a <bean> of a beans config file, with its lines, properties and constructor arguments.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;
import org.xml.sax.Attributes;

public class Bean implements IBean {

    private final List<String> names = new ArrayList<>();
    private final String className;
    private final String parentName;
    private final int startLine;
    int endLine;
    private final Map<String, BeanProperty> properties = new LinkedHashMap<>();
    private final List<BeanProperty> constructorArgs = new ArrayList<>();

    Bean(Attributes atts, int line) {
        if (atts.getValue("id") != null) {
            names.add(atts.getValue("id"));
        }
        if (atts.getValue("name") != null) {
            for (String name : atts.getValue("name").split("[,; ]+")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        className = atts.getValue("class");
        parentName = atts.getValue("parent");
        startLine = line;
    }

    /** A property or constructor-arg element of this bean. */
    BeanProperty add(String element, Attributes atts, int line) {
        if ("property".equals(element)) {
            BeanProperty property = new BeanProperty(atts.getValue("name"), atts.getValue("value"), line);
            properties.put(property.getName(), property);
            return property;
        }
        String index = atts.getValue("index");
        // Constructor arguments are kept as BeanProperty objects named "constructor-arg " plus the
        // index attribute, or else their position (the third unindexed one is "constructor-arg
        // 2"). Spring IDE has its own constructor-argument type for these.
        BeanProperty arg = new BeanProperty("constructor-arg " + (index != null ? index : constructorArgs.size()),
                atts.getValue("value"), line);
        constructorArgs.add(arg);
        return arg;
    }

    public String getElementName() {
        return !names.isEmpty() ? names.get(0) : className != null ? className : parentName + "$child";
    }

    /** The id and the names (aliases) of the bean. */
    public List<String> getNames() {
        return names;
    }

    public String getClassName() {
        return className;
    }

    public IBeanProperty getProperty(String name) {
        return properties.get(name);
    }

    public Collection<BeanProperty> getProperties() {
        return properties.values();
    }

    public List<BeanProperty> getConstructorArguments() {
        return constructorArgs;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
