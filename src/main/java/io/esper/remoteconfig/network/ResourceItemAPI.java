package io.esper.remoteconfig.network;

/**
 * One resource of a config request: its type (global, tenant, device), its value and the priority
 * its entries get over the other resources' entries.
 */
public class ResourceItemAPI {
    public String resource_type;
    public String resource_value;
    public int priority;
}
