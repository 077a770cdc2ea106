// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo: name, namespace, value and declared type of one parameter.
package org.ksoap2.serialization;

/**
 * Unlike ksoap2's, this has no flags, element type or getters.
 */
public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    public String namespace;
    public Object value;
    public Object type;

    public void setName(String name) { this.name = name; }
    public void setNamespace(String namespace) { this.namespace = namespace; }
    public void setValue(Object value) { this.value = value; }
    public void setType(Object type) { this.type = type; }
}
