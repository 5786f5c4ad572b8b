// Stand-in for the HTTP response (OkHttp) under its obfuscated name; wraps okhttp3.Response.
package a;

import okhttp3.Response;

public class z {
    private final aa body;

    z(Response response) {
        this.body = new aa(response.body());
    }

    public aa e() {
        return body;
    }
}
