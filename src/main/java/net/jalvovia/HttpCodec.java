package net.jalvovia;

import g2.w_2;
import g2.y_2;

import java.io.IOException;
import java.net.ProtocolException;

import s1.a0_2;
import s1.c0_2;
import s1.e0_2;
import s1.u_2;
import x1.h_2;

/**
 * Transmits a single HTTP request and reads its response.
 */
public interface HttpCodec {
    /**
     * Returns a sink where the request body can be written.
     */
    w_2 createRequestBody(a0_2 request, long contentLength) throws ProtocolException;

    /**
     * Writes the headers of request; any write failure surfaces as IOException.
     */
    void writeRequestHeaders(a0_2 request) throws IOException;

    /**
     * Flushes request data written so far; kept apart from finishRequest, which ends the request.
     */
    void flushRequest() throws IOException;

    /** Finishes writing the request. */
    void finishRequest() throws IOException;

    /**
     * Reads response headers.
     */
    c0_2.a_2 readResponseHeaders(boolean expectContinue) throws IOException;

    /** Returns the Content-Length of {@code response}. */
    long reportedContentLength(c0_2 response);

    /**
     * Returns a source for the body of response; unlike the header reads, it declares no
     * IOException.
     */
    y_2 openResponseBody(c0_2 response);

    /** Returns the trailers of the response. */
    u_2 trailers();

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
        void fail(h_2 call, IOException cause);

        /** Stops this connection from taking new exchanges. */
        void noNewExchanges();

        /**
         * Opens a new stream on this connection.
         */
        e0_2 openStream();
    }
}
