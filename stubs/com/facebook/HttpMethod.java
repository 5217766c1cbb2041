// Stand-in for the Facebook SDK's com.facebook.HttpMethod, not the real one: the method of a graph
// request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
