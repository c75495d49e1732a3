// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a Graph answer without an error.
package com.facebook;

public class GraphResponse {
    public Object getError() {
        return null;
    }
}
