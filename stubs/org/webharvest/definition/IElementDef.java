package org.webharvest.definition;

/**
 * Stand-in for the Web-Harvest engine's element definition: one element of a config.
 */
public interface IElementDef {

    IElementDef[] getOperationDefs();

    String getShortElementName();
}
