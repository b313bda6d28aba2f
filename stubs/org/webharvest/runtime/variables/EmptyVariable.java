package org.webharvest.runtime.variables;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Web-Harvest engine's empty value.
 */
public class EmptyVariable extends Variable {

    @Override
    public Object getWrappedObject() {
        return null;
    }

    @Override
    public List<Object> toList() {
        return Collections.emptyList();
    }
}
