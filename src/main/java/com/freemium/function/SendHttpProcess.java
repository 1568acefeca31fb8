/*
 * Sends one JSON POST per call through a fresh HttpClient and hands back the reply body as a
 * string, whatever the status code.
 */
package com.freemium.function;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class SendHttpProcess {

    /** Posts the JSON body to url and returns the reply's body. */
    public String sendHttpRequest(String url, String body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        try {
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, which send cleared by throwing, so callers further up
            // can still see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
    }
}
