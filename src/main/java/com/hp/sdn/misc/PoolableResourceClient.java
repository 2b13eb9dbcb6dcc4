/*
 * Abstract base for configured REST client components; it owns a pooled HTTP client and rebuilds
 * it from the component configuration. Activation copies the configuration and modification merges
 * new keys into it. Both then call initPool, which shuts down any earlier pool, reads port, SSL
 * and pool limits through ConfigUtils, and registers http (plus https when enabled) on the
 * configured port. It also starts a sweeper that periodically evicts expired and idle connections.
 * Subclasses reach the client through client(), and the port and SSL flag through protected
 * fields. Login tokens come from the bound SharedSecret service.
 */
package com.hp.sdn.misc;

import com.hp.api.auth.Authentication;
import com.hp.sdn.auth.SharedSecret;
import com.hp.util.NamedThreadFactory;

import java.io.File;
import java.io.FileInputStream;
import java.net.ProxySelector;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Modified;
import org.apache.felix.scr.annotations.Property;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;

/**
 * The purpose is to provide an abstract base class
 * for SCR annotated client components. Use of it
 * means that there will be no code complexity with
 * HTTPClient instances, connection manager, etc.
 * as well as configuration points being documented
 * and implemented once.
 */
@Component(metatype = true,
           componentAbstract = true)
public abstract class PoolableResourceClient extends ResourceClient {
    
    /**
     * Fallbacks that initPool uses when a key is missing or fails validation; the TTL is in
     * milliseconds.
     */
    private static final int DEFAULT_PORT = 8443;
    private static final int DEFAULT_TTL = 5000;
    private static final int DEFAULT_MAX_CONN_POOL = 20;
    private static final int DEFAULT_MAX_CONN_ROUTE = 2;
    private static final boolean SSL = true;
    
    protected static final Logger log = SdnLog.RS.getLogger();
    
    /**
     * This is the metatype default only; initPool itself falls back to false when the key is
     * absent from the configuration map.
     */
    @Property(boolValue = SSL)
    protected static final String CONFIG_SSL_KEY = "ssl";       
    
    @Property(intValue = DEFAULT_PORT)
    protected static final String CONFIG_PORT_KEY = "port";
    
    @Property(value="/opt/sdn/admin/keystore")
    protected static final String CONFIG_KEYSTORE_KEY = "keystore";
    
    /**
     * Store passwords go through ConfigUtils.readString, which decrypts values that
     * EncryptedString recognizes as encrypted before they reach sslFactory.
     */
    @Property(value="ENC()")
    protected static final String CONFIG_KEYSTORE_PASS_KEY = "keystore.password";
    
    @Property(value="/opt/sdn/admin/truststore")
    protected static final String CONFIG_TRUSTSTORE_KEY = "truststore";

    @Property(value="ENC()")
    protected static final String CONFIG_TRUSTSTORE_PASS_KEY = "truststore.password";

    /**
     * The key store is loaded and offered as the client certificate only when this is true.
     */
    @Property(boolValue = false)
    protected static final String CONFIG_CLIENT_AUTH_KEY = "clientauth";

    /**
     * When true, sslFactory ignores both stores and accepts self-signed peer certificates with any
     * host name.
     */
    @Property(boolValue = false)
    protected static final String CONFIG_SELFSIGNED = "selfsigned";

    @Property(intValue = DEFAULT_TTL)
    protected static final String CONFIG_CONN_TTL_KEY = "ttl";
    /**
     * Serves as the pool's connection time to live, the idle threshold for the sweeper and the
     * sweep period; zero leaves the sweeper unscheduled.
     */
    private long connTTL;   //used to compute stale connections

    @Property(intValue = DEFAULT_MAX_CONN_POOL)
    protected static final String CONFIG_CONN_TOTAL_KEY = "maxtotal";

    @Property(intValue = DEFAULT_MAX_CONN_ROUTE)
    protected static final String CONFIG_CONN_ROUTE_KEY = "maxperroute";

    /**
     * Zero, the default, is handed to HttpConnectionParams, where it means no timeout.
     */
    @Property(intValue = 0)
    protected static final String CONFIG_CONN_TIMEOUT = "connTimeout";

    @Property(intValue = 0)
    protected static final String CONFIG_SO_TIMEOUT = "socketTimeout";

    /**
     * Accepts zero and positive values, so a negative maxtotal such as -5 falls back to 20.
     */
    private static Validator<Integer> posVal = new Validator<Integer>() {
        @Override
        public boolean isValid(Integer value) {
            return (value >= 0);
        }
    };

    /**
     * client, connMgr and cleaner are replaced together on each initPool, after the previous
     * manager and executor are shut down.
     */
    private HttpClient client;
    private PoolingClientConnectionManager connMgr;
    private ScheduledExecutorService cleaner;

    /**
     * Set by initPool and read by subclasses when building URIs.
     */
    protected boolean isSSL;
    protected int port;

    /**
     * The component stays active only while a SharedSecret is bound, but the bound instance can
     * change at runtime, hence volatile.
     */
    @Reference(
            name = "SharedSecret",
            policy = ReferencePolicy.DYNAMIC,
            cardinality = ReferenceCardinality.MANDATORY_UNARY)
    protected volatile SharedSecret ss;

    protected void bindSharedSecret(SharedSecret service) {
        ss = service;
    }

    protected void unbindSharedSecret(SharedSecret service) {
        // Clears only if the departing service is the bound one, so an unbind arriving after a
        // replacement bind keeps the new service.
        if (ss == service) ss = null;
    }

    /**
     * Builds a new descriptor from the shared secret's current token and expiry on each call;
     * nothing is cached here.
     */
    public LoginContext login() {
        Authentication shared = ss.auth();
        return new LoginDescriptor(shared.token(), shared.expiration());
    }

    private Map<String, Object> config;

    @Activate
    protected void activate(final Map<String, Object> config) {
        // Copied so that later merges in modified do not write into the map passed in by the
        // framework.
        this.config = new HashMap<>(config);
        initPool();
    }

    @Modified
    protected void modified(final Map<String, Object> config) {
        // Merges rather than replaces, so keys absent from the new map keep their earlier values.
        this.config.putAll(config);
        initPool();
    }

    @Deactivate
    protected void deactivate() {
        // The pool is closed before the configuration is cleared; a later activate starts again
        // from a fresh copy.
        shutdownPool();
        this.config.clear();
    }

    @Override
    protected HttpClient client() {
        return client;
    }

    /**
     * Synchronized with shutdownPool, so a modification racing activation cannot interleave two
     * rebuilds.
     */
    private synchronized void initPool() {

        // Without this, a reconfiguration would leave the old manager's connections open and its
        // sweeper thread running.
        shutdownPool(); // in case this is reset during runtime;

        // read in configuration parameters, set up socket factory, client
        port = ConfigUtils.readPort(config, CONFIG_PORT_KEY, posVal, DEFAULT_PORT);
        isSSL = ConfigUtils.readBoolean(config, CONFIG_SSL_KEY, false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Store paths and passwords are read only when SSL is on; each is null when its key is
        // missing.
        if (isSSL) {
            String keyStore = ConfigUtils.readString(config, CONFIG_KEYSTORE_KEY, null, null);
            String keyPass = ConfigUtils.readString(config, CONFIG_KEYSTORE_PASS_KEY, null, null);
            String trustStore = ConfigUtils.readString(config, CONFIG_TRUSTSTORE_KEY, null, null);
            String trustPass = ConfigUtils.readString(config, CONFIG_TRUSTSTORE_PASS_KEY, null, null);
            boolean clientAuth = ConfigUtils.readBoolean(config, CONFIG_CLIENT_AUTH_KEY, false);
            boolean trustSelfSigned = ConfigUtils.readBoolean(config, CONFIG_SELFSIGNED, false);
            SSLSocketFactory sslf = sslFactory(keyStore, keyPass, trustStore, trustPass, clientAuth, trustSelfSigned);

            schemeRegistry.register(new Scheme("https", port, sslf));
        }
        // Plain http is always registered, on the same port as https.
        schemeRegistry.register(new Scheme("http", port, PlainSocketFactory.getSocketFactory()));

        connTTL = ConfigUtils.readInt(config, CONFIG_CONN_TTL_KEY, posVal, DEFAULT_TTL);
        // Connections older than connTTL milliseconds count as expired for the pool.
        connMgr = new PoolingClientConnectionManager(schemeRegistry, connTTL, TimeUnit.MILLISECONDS);

        int maxTotal = ConfigUtils.readInt(config, CONFIG_CONN_TOTAL_KEY, posVal, DEFAULT_MAX_CONN_POOL);
        int maxPerRoute = ConfigUtils.readInt(config, CONFIG_CONN_ROUTE_KEY, posVal, DEFAULT_MAX_CONN_ROUTE);

        // With the defaults, at most two connections go to any one host and twenty overall;
        // further requests wait for a free connection.
        connMgr.setMaxTotal(maxTotal);
        connMgr.setDefaultMaxPerRoute(maxPerRoute);

        int soTimeout= ConfigUtils.readInt(config, CONFIG_SO_TIMEOUT, posVal, 0);
        int connTimeout = ConfigUtils.readInt(config, CONFIG_CONN_TIMEOUT, posVal, 0);

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);

        DefaultHttpClient defClient = new DefaultHttpClient(connMgr, params);
        // Routes follow the JVM default ProxySelector, so system proxy settings apply to these
        // requests.
        defClient.setRoutePlanner(
                new ProxySelectorRoutePlanner(connMgr.getSchemeRegistry(), ProxySelector.getDefault()));

        client = defClient;
        
        // A new executor is created on every rebuild, even when connTTL is zero and nothing is
        // scheduled on it.
        cleaner = Executors.newSingleThreadScheduledExecutor(
                NamedThreadFactory.namedThreads("RsSweeper"));
        // First sweep after one TTL, then every TTL. With the default 5000, a connection idle for
        // over 5 seconds is closed within about 10 seconds of its last use.
        if (connTTL > 0) cleaner.scheduleAtFixedRate(new Sweeper(), connTTL, connTTL, TimeUnit.MILLISECONDS);
    }

    private synchronized void shutdownPool() {
        // The null checks cover the first activation, when nothing has been built yet; executor
        // shutdown does not wait for a sweep in progress.
        if (cleaner != null) cleaner.shutdown();
        if (connMgr != null) connMgr.shutdown();
    }

    /**
     * Builds the https socket factory from JKS stores. Any failure, such as a missing file or
     * wrong password, is rethrown as RestCommException and ends initPool at this point.
     */
    private SSLSocketFactory sslFactory(String keyStore, String keyPass, String trustStore, String trustPass, boolean clientAuth, boolean trustSelfSigned) {
        try {
            if (trustSelfSigned) {
                // Returns before either store is touched, so store paths and passwords are ignored
                // in this mode.
                return new SSLSocketFactory(new TrustSelfSignedStrategy(), SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            }

            // Stays null without client authentication, so no client certificate is presented.
            KeyStore ks = null;
            if (clientAuth) {
                ks = KeyStore.getInstance("jks");
                FileInputStream is1 = new FileInputStream(new File(keyStore));

                try {
                    ks.load(is1, keyPass.toCharArray());
                } finally {
                    // Closed in finally so the file handle is released even when load fails on a
                    // bad password.
                    is1.close();
                }
            }

            KeyStore ts = KeyStore.getInstance("jks");
            FileInputStream is2 = new FileInputStream(new File(trustStore));

            try {
                ts.load(is2, trustPass.toCharArray());
            } finally {
                is2.close();
            }

            // The host name check comes from getVerifier, which subclasses may override.
            return new SSLSocketFactory(null, ks, keyPass, ts, null, getVerifier());
        } catch (Exception e) {
            throw new RestCommException("Failed to create SSLSocketFactory", e);
        }
    }

    /**
     * Overridable hook; the default applies the library's browser-compatible host name matching.
     */
    protected X509HostnameVerifier getVerifier() {
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    }


    /**
     * Used to sweep all expired connections (using TTL)
     * or stale (now - lastUsed > TTL)connections from the pool
     */
    private class Sweeper implements Runnable {
        @Override
        public void run() {
            // Closes connections past their pool TTL, then those unused for longer than connTTL
            // milliseconds, reading both fields from the enclosing client on each run.
            synchronized (this) {
                connMgr.closeExpiredConnections();
                connMgr.closeIdleConnections(connTTL, TimeUnit.MILLISECONDS);
            }
        }
    }
}
