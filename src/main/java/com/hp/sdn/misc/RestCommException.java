package com.hp.sdn.misc;

/**
 * Exception thrown when a problem is encountered within a server.
 *
 */
public class RestCommException extends RuntimeException {
	private static final long serialVersionUID = 5550912484656239988L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public RestCommException(String msg) {
        super(msg);
    }
    
    public RestCommException(String msg, Throwable t) {
        super(msg, t);
    }
}
