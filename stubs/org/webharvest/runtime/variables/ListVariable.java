package org.webharvest.runtime.variables;

import java.util.List;

/**
 * Stand-in for the Web-Harvest engine's list value: a list of variables.
 */
public class ListVariable extends Variable {

    private final List<Object> list;

    public ListVariable(List<Object> list) {
        this.list = list;
    }

    @Override
    public Object getWrappedObject() {
        return list;
    }

    @Override
    public List<Object> toList() {
        return list;
    }
}
