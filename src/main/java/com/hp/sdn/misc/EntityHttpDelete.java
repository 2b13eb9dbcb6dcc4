/*
 * HTTP DELETE request that can carry a request body, because it extends the entity-enclosing base
 * and only overrides the method name.
 */
package com.hp.sdn.misc;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class EntityHttpDelete extends HttpEntityEnclosingRequestBase {

    public EntityHttpDelete() {
        super();
    }

    public EntityHttpDelete(final URI uri) {
      super();
      setURI(uri);
    }

    public EntityHttpDelete(final String uri) {
      super();
      setURI(URI.create(uri));
    }
    
    @Override
    public String getMethod() {
        return "DELETE";
    }
}
