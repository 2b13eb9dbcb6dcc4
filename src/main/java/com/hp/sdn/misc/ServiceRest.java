package com.hp.sdn.misc;

/**
 * The service REST interface.  Contains some useful constants for verifying the REST request originates with
 * a service request.
 *
 */
public interface ServiceRest extends AdminRest {
    
    /**
     * Header name that ServiceRestComponent sets to "true" on every request.
     */
    public final static String SERVICE_HEADER_STRING = "HP-Service-API";
}
