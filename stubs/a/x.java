// Stand-in for the HTTP request and its builder (OkHttp) under obfuscated names; wraps okhttp3.Request.
package a;

import okhttp3.Request;

public class x {
    final Request request;

    x(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
