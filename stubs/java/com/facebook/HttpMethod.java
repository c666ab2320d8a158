// Stand-in for the Facebook SDK's Graph request method (the service can't be reached here).
package com.facebook;

public enum HttpMethod {
    GET, POST
}
