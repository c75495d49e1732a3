// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a Graph answer with its error, if any.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public Object getError() {
        return error;
    }
}
