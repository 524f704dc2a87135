/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api;

/** A request's answer; error is null when it went through. */
public class RequestResponse {
    private final String request;
    private final ErrorCode error;

    public RequestResponse(String request, ErrorCode error) {
        this.request = request;
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    @Override
    public String toString() {
        return request + (error == null ? ": ok" : ": " + error);
    }
}
