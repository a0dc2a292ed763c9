package net.jalvovia;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealCall;
import okio.Sink;
import okio.Source;

/**
 * Transmits a single HTTP request and reads its response.
 */
public interface HttpCodec {
    /**
     * Returns a sink where the request body can be written.
     */
    Sink createRequestBody(Request request, long contentLength) throws ProtocolException;

    /**
     * Writes the headers of request; any write failure surfaces as IOException.
     */
    void writeRequestHeaders(Request request) throws IOException;

    /**
     * Flushes request data written so far; kept apart from finishRequest, which ends the request.
     */
    void flushRequest() throws IOException;

    /** Finishes writing the request. */
    void finishRequest() throws IOException;

    /**
     * Reads response headers.
     */
    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

    /** Returns the Content-Length of {@code response}. */
    long reportedContentLength(Response response);

    /**
     * Returns a source for the body of response; unlike the header reads, it declares no
     * IOException.
     */
    Source openResponseBody(Response response);

    /** Returns the trailers of the response. */
    Headers trailers();

    /** Cancels this stream. */
    void cancel();

    /** Returns the connection this codec carries its streams over. */
    CodecConnection getConnection();

    /** The connection that carries a codec's requests and responses. */
    interface CodecConnection {
        /** Closes this connection. */
        void cancel();

        /**
         * Notifies the connection that a call on it failed.
         */
        void fail(RealCall call, IOException cause);

        /** Stops this connection from taking new exchanges. */
        void noNewExchanges();

        /** Returns the route this connection takes. */
        Route getRoute();
    }
}
