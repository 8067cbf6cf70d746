package torlator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** One HTTP exchange with the deployed applications, as a browser makes it (no cookies kept). */
final class Page {
    /**
     * The port comes from the servlet.port system property and defaults to 8080.
     */
    static final String HOST = "http://localhost:" + System.getProperty("servlet.port", "8080");
    static final String WEBAPP1 = HOST + "/product_test_servlet2_4_webapp1/";

    final int status;
    final String body;
    final HttpURLConnection connection;

    /**
     * getResponseCode() sends the request, so every request property must be set before this
     * constructor runs.
     */
    private Page(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.status = connection.getResponseCode();
        // getInputStream() throws for a status of 400 or more, so the error stream is read
        // instead. The error stream can be null, which gives an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 maps every byte to one char, so any body decodes without loss and
        // byte-for-byte comparisons hold.
        this.body = bytes.toString("ISO-8859-1");
    }

    /** GET of a path of webapp1, e.g. "DisplayResultServlet?rc=true". */
    static Page get(String path) throws IOException {
        return new Page(open(path));
    }

    /** GET of a path of webapp1 with one request header set (Host too: see the failsafe settings). */
    static Page get(String path, String header, String value) throws IOException {
        HttpURLConnection connection = open(path);
        // Host is a restricted header that HttpURLConnection drops unless
        // sun.net.http.allowRestrictedHeaders is true.
        connection.setRequestProperty(header, value);
        return new Page(connection);
    }

    /** GETs of the paths of webapp1, all sent at once, each by its own thread; the pages in order. */
    static List<Page> getAtOnce(List<String> paths) throws Exception {
        // One thread per path is needed because every call waits on the latch until all have
        // started. Fewer threads would block forever, and an empty list throws
        // IllegalArgumentException.
        ExecutorService threads = Executors.newFixedThreadPool(paths.size());
        try {
            CountDownLatch start = new CountDownLatch(paths.size());
            List<Callable<Page>> calls = new ArrayList<>();
            for (String path : paths) {
                calls.add(() -> {
                    start.countDown();
                    // Each call waits here until every thread has started, so the requests go out
                    // as close together as possible.
                    start.await();
                    return get(path);
                });
            }
            List<Page> pages = new ArrayList<>();
            // invokeAll returns the futures in the order of the calls, so pages line up with
            // paths. A failed request rethrows from get() as an ExecutionException.
            for (Future<Page> page : threads.invokeAll(calls)) {
                pages.add(page.get());
            }
            return pages;
        } finally {
            // shutdownNow runs in finally so the threads end even when one request fails.
            threads.shutdownNow();
        }
    }

    /** POST of a body with the given content type to a path of webapp1. */
    static Page post(String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            // A character above 0xFF cannot be encoded in ISO-8859-1 and is sent as '?'.
            out.write(body.getBytes("ISO-8859-1"));
        }
        return new Page(connection);
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WEBAPP1 + path).openConnection();
        // Redirects are not followed, so a 3xx status and its Location are seen as sent.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /** Today's localhost log of the Tomcat that cargo runs. */
    static File localhostLog() {
        // LocalDate prints as yyyy-MM-dd, the date form in the log file's name.
        return new File(System.getProperty("cargo.home"), "logs/localhost." + LocalDate.now() + ".log");
    }

    String header(String name) {
        // Returns null when the header is absent.
        return connection.getHeaderField(name);
    }
}
