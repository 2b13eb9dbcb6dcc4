/*
 * Runs AdminRestComponentTest's request sequence against ServiceRestComponent. Paths are expected
 * under "/sdn", and every request must carry the service header with the value "true" as well as
 * the token.
 */
package com.hp.sdn.misc;

import java.io.IOException;

import org.junit.Test;

public class ServiceRestComponentTest {

    @Test
    public void everyRequestCarriesTheServiceHeader() throws IOException {
        ServiceRestComponent rest = new ServiceRestComponent();
        try (RecordingServer server = new RecordingServer()) {
            AdminRestComponentTest.logIn(rest, server.settings());
            AdminRestComponentTest.sendEveryRequest(rest, server, "/sdn/nodes",
                                                    ServiceRest.SERVICE_HEADER_STRING, "true");
        } finally {
            // This runs after the try-with-resources has stopped the server, and it also runs when
            // a check fails.
            rest.deactivate();
        }
    }
}
