package org.webharvest.runtime.variables;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Web-Harvest engine's variable: a value that wraps one object.
 */
public abstract class Variable {

    public abstract Object getWrappedObject();

    public List<Object> toList() {
        return Collections.singletonList(getWrappedObject());
    }

    @Override
    public String toString() {
        return String.valueOf(getWrappedObject());
    }
}
