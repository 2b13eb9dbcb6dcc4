/*
 * Sends REST requests over HTTP and returns what the server sent back. Callers build a target with
 * uri, which puts the shared WEB_CONTEXT in front of the path, and turn a body into bytes with
 * request. They then call get, post, put or delete. Each of these builds an Apache HttpClient
 * request, lets annotate add headers and runs it on the client from client(). ResponseDataHandler
 * reads the status, headers and whole body into a ResponseData, and the response helpers parse a
 * body as XML or JSON. Any failure in a request method comes back as a RuntimeException that wraps
 * the cause.
 */
package com.hp.sdn.misc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.util.StringUtils;
import com.hp.util.WebUtils;
import com.hp.util.ip.IpAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.felix.scr.annotations.Component;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A component providing a basic REST client facility
 *
 */
@Component(componentAbstract = true)
public abstract class ResourceClient {
    /**
     * Name of the request header that carries the login token; annotate sets it from a
     * LoginDescriptor.
     */
    public static final String LOGIN_TOKEN = "X-Auth-Token";
    /**
     * Apache HttpClient parameter name for the socket read timeout, in milliseconds; only set when
     * a caller passes a positive timeout.
     */
    private static final String SOCKET_TIMEOUT_KEY = "http.socket.timeout";

    final static String SLASH = "/";
    /**
     * Static and not final, so every instance shares this prefix, and a change applies to all URIs
     * built afterwards; if it is null, no prefix is added.
     */
    static String WEB_CONTEXT = "/sdn";

    /**
     * The WEB_CONTEXT if and only if it is not null, concatenated with the
     * given web path. NOTE: This method leaves it to the caller to ensure that
     * the path will be compatible with (i.e., will not create a malformed URL)
     * when concatenated to the WEB_CONTEXT.
     * 
     * @param path the path to concatenate
     * @return the web context followed by the path
     */
    protected String webContext(String path)
    {
        // Adds a slash only when the path lacks one: "v2/nodes" and "/v2/nodes" both give
        // "/sdn/v2/nodes". A null path throws NullPointerException.
        return (WEB_CONTEXT != null ? WEB_CONTEXT : "") + (path.startsWith(SLASH) ? path : SLASH + path);
    }

    protected URI uri(IpAddress address, int port, String path) {
        // Plain http with no query parameters.
        return uri(address, port, path, false);
    }

    protected URI uri(IpAddress address, int port, String path, boolean isSSL, QueryParameter... parameters) {
        UriBuilder builder = UriBuilder.fromPath(webContext(path));
        
        builder.scheme(isSSL ? "https" : "http");
        builder.host(address.toString());
        builder.port(port);
        
        // A null or empty parameter array leaves the URI without a query.
        if ((parameters != null) && (parameters.length > 0)) {
        	for (QueryParameter parameter : parameters) {
        		builder.queryParam(parameter.getName(), parameter.getValue());
        	}
        }
        
        return builder.build();
    }
    
    /**
     * UTF-8 is a charset every JVM must support, so the wrapping RuntimeException is not expected
     * in practice.
     */
    protected byte[] request(WebUtils.Tag request) {
        try {
            return request.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected XMLConfiguration response(String root, byte[] response) {
        XMLConfiguration data = new XMLConfiguration();
        data.setRootElementName(root);
        // Turns off list-delimiter splitting, so a value that contains commas stays one string
        // instead of becoming a list.
        data.setDelimiterParsingDisabled(true);
        try {
            data.load(new ByteArrayInputStream(response), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return data;
    }
    
    protected JsonNode response(ObjectMapper mapper, byte[] response, String dataLabel) 
            throws IOException {
        try {
            // Only parse errors are reworded with dataLabel; other IOExceptions from the mapper
            // pass through unchanged.
            return mapper.readTree(response);
        } catch (JsonProcessingException jpe) {
            throw new IOException("Unable to parse " + dataLabel, jpe);
        }
    }

    /**
     * Reads the whole body into memory before returning, so the response is fully consumed when
     * execute returns.
     */
    private static class ResponseDataHandler implements ResponseHandler<ResponseData> {
        @Override
        public ResponseData handleResponse(HttpResponse response) throws ClientProtocolException,
                IOException {
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            // A response with no entity gets an empty array, because ResponseData clones its data
            // and would fail on null.
            byte[] data = (entity != null) ? EntityUtils.toByteArray(entity) : new byte[] {};
            return new ResponseData(status.getStatusCode(), status.getReasonPhrase(),
                    Arrays.asList(response.getAllHeaders()), data);
        }
    }

    /**
     * A null login, or one that is not a LoginDescriptor, adds no token. Subclasses override this
     * to add their own headers to every request.
     */
    protected void annotate(HttpRequestBase request, LoginContext login) {
        if (login != null) {
            if (login instanceof LoginDescriptor) {
                request.addHeader(LOGIN_TOKEN, ((LoginDescriptor) login).token());
            }
        }
    }

    public ResponseData get(LoginContext login, URI uri) {
        try {
            HttpGet get = new HttpGet(uri);
            annotate(get, login);
            // A new handler is created per call; it holds no state.
            return client().execute(get, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the live body stream without reading or checking the status line, so the caller gets
     * the body for any status code and must close the stream.
     */
    public InputStream getInputStream(LoginContext login, URI uri, String mediaType) {
    	try {
    		HttpGet get = new HttpGet(uri);
    		annotate(get, login);
    		if (!StringUtils.isEmpty(mediaType)) {
    			get.setHeader("Accept", mediaType);
    		}
    		HttpResponse response = client().execute(get);
    		HttpEntity entity = response.getEntity();
    		return entity.getContent();
    	} catch (Exception e) {
            throw new RuntimeException(e);
    	}
    }

    public ResponseData post(LoginContext login, URI uri, byte[] request) {
        // A timeout of 0 sets no per-request timeout, so the client's default applies.
        return post(login, uri, request, 0);
    }
    
    public ResponseData post(LoginContext login, URI uri, byte[] request, int socketTimeout) {
        try {
            HttpPost post = new HttpPost(uri);
            annotate(post, login);
            post.setEntity(new ByteArrayEntity(request));
            if (socketTimeout > 0) {
                post.getParams().setParameter(SOCKET_TIMEOUT_KEY, socketTimeout);
            }
            return client().execute(post, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 
     * @param login The login context
     * @param uri The URI to the resource on the server
     * @param headers Any headers to add to the request
     * @param request The data to send
     * @return The response from the server
     */
    public ResponseData post(LoginContext login, URI uri, Header[] headers, byte[] request) {
        try {
            HttpPost post = new HttpPost(uri);
            // setHeaders replaces all headers already on the request, so it must come before
            // annotate or the token header would be lost.
            post.setHeaders(headers);
            annotate(post, login);
            post.setEntity(new ByteArrayEntity(request));
            return client().execute(post, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 
     * @param login The login context
     * @param uri The URI to the resource on the server
     * @param headers Any headers to add to the request
     * @param request The stream of data to send
     * @return The response from the server
     */
    public ResponseData post(LoginContext login, URI uri, Header[] headers, InputStream request) {
    	try {
    		HttpPost post = new HttpPost(uri);
    		post.setHeaders(headers);
    		annotate(post, login);
    		// A length of -1 marks the stream's length as unknown to HttpClient.
    		post.setEntity(new InputStreamEntity(request,-1));
    		return client().execute(post, new ResponseDataHandler());
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }

    public ResponseData post(LoginContext login, URI uri) {
        try {
            HttpPost post = new HttpPost(uri);
            annotate(post, login);
            return client().execute(post, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public ResponseData put(LoginContext login, URI uri, byte[] request) {
        try {
            HttpPut put = new HttpPut(uri);
            annotate(put, login);
            put.setEntity(new ByteArrayEntity(request));
            return client().execute(put, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 
     * @param login The login context
     * @param uri The URI to the resource on the server
     * @param headers Any headers to add to the request
     * @param request The data to send
     * @return The response from the server
     */
    public ResponseData put(LoginContext login, URI uri, Header[] headers, byte[] request) {
        try {
            HttpPut put = new HttpPut(uri);
            put.setHeaders(headers);
            annotate(put, login);
            put.setEntity(new ByteArrayEntity(request));
            return client().execute(put, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public ResponseData put(LoginContext login, URI uri) {
        try {
            HttpPut put = new HttpPut(uri);
            annotate(put, login);
            return client().execute(put, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ResponseData delete(LoginContext login, URI uri) {
        // A timeout of 0 leaves the client's default socket timeout in place.
        return delete(login, uri, 0);
    }
    
    public ResponseData delete(LoginContext login, URI uri, int socketTimeout) {
        try {
            HttpDelete delete = new HttpDelete(uri);
            annotate(delete, login);
            if (socketTimeout > 0) {
                delete.getParams().setParameter(SOCKET_TIMEOUT_KEY, socketTimeout);
            }
            return client().execute(delete, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public ResponseData delete(LoginContext login, URI uri, byte[] request) {
        try {
            // HttpDelete cannot carry an entity, so EntityHttpDelete is used to send a body with
            // the DELETE.
            EntityHttpDelete delete = new EntityHttpDelete(uri);
            annotate(delete, login);
            delete.setEntity(new ByteArrayEntity(request));
            return client().execute(delete, new ResponseDataHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new client each time it is called, so connections are not reused between calls;
     * subclasses may override this.
     */
    protected HttpClient client() {
        return new DefaultHttpClient();
    }
}
