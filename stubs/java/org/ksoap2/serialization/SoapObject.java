package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2-android's SoapObject: an element with an ordered list of named properties.
 * A property is a text value or a nested SoapObject.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /**
     * The first property of that name; a missing one throws, as in ksoap2.
     */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    /**
     * The property as text, or "" when it is missing or null.
     */
    public String getPropertySafelyAsString(String name) {
        int index = propertyNames.indexOf(name);
        Object value = index < 0 ? null : propertyValues.get(index);
        return value == null ? "" : value.toString();
    }
}
