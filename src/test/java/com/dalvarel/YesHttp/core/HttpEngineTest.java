/*
 * Runs HttpEngine against an in-process HttpServer that echoes each request as "METHOD rawQuery
 * body", gzips that echo for /gzip, answers 503 with a JSON error for /down and 404 with no body
 * for /gone. send builds a StringRequest whose preparePost adds one param, and turns the outcome
 * of either handler into one string through a CompletableFuture, so each assertion reads exactly
 * what a handler received. The last two tests check that TaskSubmitter runs jobs in order and goes
 * on after a job throws.
 */
package com.dalvarel.YesHttp.core;

import static org.junit.Assert.assertEquals;

import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The HTTP engine and the task queue as the sign-in platform's tasks use them: requests built from
 * params, bodies handed to the response handler (gzip undone), other codes to the error handler.
 */
public class HttpEngineTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request body is read fully before the response starts.
            byte[] request = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            // getRawQuery gives null when there is no query, so a POST to /echo echoes "POST null
            // grant_type=refresh_token".
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + new String(request, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            int status = 200;
            if (path.equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                // The header makes the client undo the gzip; the test expects the plain "GET q=1".
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            } else if (path.equals("/down")) {
                status = 503;
                body = "{\"error\":\"temporarily_unavailable\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/gone")) {
                status = 404;
                body = new byte[0];
            }
            // A length of 0, as for /gone, makes the JDK server send a chunked reply with no
            // bytes.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits at most 10 s for a handler, so a request that never finishes fails with a timeout
     * instead of hanging.
     */
    private String send(HttpMethod method, String url, String key, String value) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        StringRequest request = new StringRequest(method, url, new TextResponseHandler() {
            @Override
            public void responseMe(String text) {
                result.complete(text);
            }
        }, error -> result.complete("error: " + error.getMessage()), null, (short) 2) {
            @Override
            public void preparePost(java.util.HashMap params) {
                params.put(key, value);
            }
        };
        new HttpEngine().execute(request);
        // trim drops the echo's trailing space, e.g. a GET with no body gives "GET q=1 ", which
        // becomes "GET q=1".
        return result.get(10, TimeUnit.SECONDS).trim();
    }

    @Test
    public void requestsCarryTheirParamsAndAnswersReachTheirHandlers() throws Exception {
        // GET params join the query, form-encoded; POST params are the body.
        assertEquals("GET z=0&a=x+y", send(HttpMethod.GET, base + "/echo?z=0", "a", "x y"));
        assertEquals("POST null grant_type=refresh_token", send(HttpMethod.POST, base + "/echo", "grant_type", "refresh_token"));
        assertEquals("GET q=1", send(HttpMethod.GET, base + "/gzip", "q", "1"));
        // A 503's body becomes the error's message.
        assertEquals("error: {\"error\":\"temporarily_unavailable\"}", send(HttpMethod.GET, base + "/down", "q", "1"));
        // Nothing listens on port 1; the split at " (" keeps only the text before the bracketed
        // remainder.
        assertEquals("error: ERROR-->:Connection refused", send(HttpMethod.GET, "http://127.0.0.1:1/x", "q", "1").split(" \\(")[0]);
    }

    @Test
    public void aPlainAnswerReachesItsHandlerWithItsLength() throws Exception {
        CompletableFuture<Long> size = new CompletableFuture<>();
        // This handler gets the stream and its total size instead of text.
        new HttpEngine().execute(new StringRequest(HttpMethod.GET, base + "/echo", (in, totalSize, r) -> size.complete(totalSize), null, null, (short) 2));
        // "GET null " is 9 bytes: no query, an empty body and the untrimmed trailing space.
        assertEquals(Long.valueOf("GET null ".length()), size.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void anErrorCodeWithoutABodyReachesTheErrorHandler() throws Exception {
        // With no body, the message is built from the status code alone.
        assertEquals("error: responseCode:404", send(HttpMethod.GET, base + "/gone", "q", "1"));
    }

    @Test
    public void aPostWhoseParamsAreAllNullSendsAnEmptyBody() throws Exception {
        // With the only param null, the body is empty: "POST null " trims to "POST null".
        assertEquals("POST null", send(HttpMethod.POST, base + "/echo", "grant_type", null));
    }

    @Test
    public void aPostValueWithFormCharactersIsFormEncoded() throws Exception {
        // &, =, space and % are form-encoded, so the value doesn't split into extra params.
        assertEquals("POST null note=a%26b%3Dc+100%25", send(HttpMethod.POST, base + "/echo", "note", "a&b=c 100%"));
    }

    @Test
    public void submittedJobsRunOneAfterAnotherInOrder() throws Exception {
        List<Integer> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int n = i;
            TaskSubmitter.submit(() -> {
                order.add(n);
                done.countDown();
            });
        }
        // If the latch times out, the shorter list fails the assertion below.
        done.await(10, TimeUnit.SECONDS);
        assertEquals(List.of(0, 1, 2, 3, 4), order);
    }

    @Test
    public void aJobThatThrowsLeavesTheWorkerRunningLaterJobs() throws Exception {
        // This job throws on the worker thread.
        TaskSubmitter.submit(() -> {
            throw new IllegalStateException("job failed");
        });
        CompletableFuture<Boolean> later = new CompletableFuture<>();
        TaskSubmitter.submit(() -> later.complete(true));
        // A later job still completes, so one failure does not stop the worker.
        assertEquals(true, later.get(10, TimeUnit.SECONDS));
    }
}
