// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an element with named child properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public List<PropertyInfo> properties() { return properties; }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    /**
     * ksoap2 sets the type to the value's class; this stub leaves it null, so implicitTypes keeps
     * this property's i:type.
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return addProperty(p);
    }

    /** Like ksoap2: "name{a=1; b=2; }", so an empty untyped reply element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p.name).append('=').append(p.value).append("; ");
        return sb.append('}').toString();
    }
}
