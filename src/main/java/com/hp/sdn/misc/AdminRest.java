package com.hp.sdn.misc;

import com.hp.util.ip.IpAddress;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;

/**
 * Every call except login and uri takes the LoginContext returned by login.
 */
public interface AdminRest {

    /**
     * Logs in and obtains an authentication token for later operations.
     * @return login descriptor with token
     */
    LoginContext login();
    
    ResponseData get(LoginContext context, URI uri);
    
    /**
     * mediaType selects the representation requested for the returned stream.
     */
    InputStream getInputStream(LoginContext context, URI uri, String mediaType);
    
    ResponseData post(LoginContext context, URI uri, byte[] data);

    ResponseData post(LoginContext context, URI uri, Header[] hdrs, byte[] data);
    
    ResponseData post(LoginContext context, URI uri, Header[] hdrs, InputStream data);
    
    ResponseData post(LoginContext context, URI uri);

    /*
     * Performs post-like operation and then polling.
     * 
     * timeout specifies the milliseconds to poll for.
     */
    ResponseData post(LoginContext context, URI uri, byte[] payload, int timeout);

    ResponseData put(LoginContext context, URI uri, Header[] hdrs, byte[] data);

    ResponseData put(LoginContext context, URI uri, byte[] data);

    ResponseData put(LoginContext context, URI uri);
    
    ResponseData delete(LoginContext context, URI uri);

    /**
     * Variant that sends a request body with DELETE; EntityHttpDelete supports this.
     */
    ResponseData delete(LoginContext context, URI uri, byte[] data);

    /**
     * The timeout is an int, in the same form as the polling post above.
     */
    ResponseData delete(LoginContext context, URI uri, int timeout);

    /**
     * Provides URI from RS endpoint IP/port and relative path
     * 
     * @param ipAddress RS endpoint IP
     * @param path relative path
     * @param queryParams query parameters
     * @return RS URI
     */
    URI uri(final IpAddress ipAddress, final String path, final QueryParameter... queryParams);

}
