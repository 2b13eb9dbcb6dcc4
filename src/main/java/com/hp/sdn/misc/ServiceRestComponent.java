/*
 * A REST client component that marks each request as a service call by adding an HP-Service-API
 * header set to "true". Its uri fills in the port and SSL choice from the superclass.
 */
package com.hp.sdn.misc;

import com.hp.util.ip.IpAddress;

import java.net.URI;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

/**
 * The implementation of the service REST interface.  Adds the service header to each request.
 *
 */
@Component(
        policy=ConfigurationPolicy.REQUIRE, metatype=true)
@Service(ServiceRest.class)
public class ServiceRestComponent extends PoolableResourceClient implements ServiceRest {
    private static final Header SERVICE_HEADER = new BasicHeader(SERVICE_HEADER_STRING, Boolean.TRUE.toString());
    
    @Override
    protected void annotate(HttpRequestBase request, LoginContext login) {
        // Added before super.annotate, so the service header comes before any login token header.
        request.addHeader(SERVICE_HEADER);
        super.annotate(request, login);
    }

    @Override
    public URI uri(IpAddress target, String path, QueryParameter... parameters) {
        return super.uri(target, port, path, isSSL, parameters);
    }
}
