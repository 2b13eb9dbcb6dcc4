/*
 * Publishes the pooled REST client as the AdminRest service, but only once configuration is
 * present. It builds request URIs from the port and SSL flag read during activation, and makes
 * every web context start with a slash.
 */
package com.hp.sdn.misc;

import com.hp.util.ip.IpAddress;

import java.net.URI;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Service;
import org.apache.http.conn.ssl.X509HostnameVerifier;

@Component(metatype = true,
           policy = ConfigurationPolicy.REQUIRE)
@Service(value = AdminRest.class)
public class AdminRestComponent extends PoolableResourceClient implements AdminRest {
    
    @Override
    protected String webContext(final String path) {
        // The slash is added only when missing, so "nodes" and SLASH + "nodes" both give the same
        // context.
        return path.startsWith(SLASH) ? path : SLASH + path;
    }
    @Override
    public URI uri(final IpAddress ipAddress, final String path,
                   final QueryParameter... queryParams) {
        return super.uri(ipAddress, port, path, isSSL, queryParams);
    }
    @Override
    protected X509HostnameVerifier getVerifier() {
        return super.getVerifier();
    }
}
