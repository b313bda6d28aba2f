package org.webharvest.runtime.variables;

/**
 * Stand-in for the Web-Harvest engine's variable that wraps any object.
 */
public class ObjectVariable extends Variable {

    private final Object object;

    public ObjectVariable(Object object) {
        this.object = object;
    }

    @Override
    public Object getWrappedObject() {
        return object;
    }
}
