// Stand-in for the HTTP response body (OkHttp) under an obfuscated name; wraps okhttp3.ResponseBody.
package a;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class aa {
    private final ResponseBody body;

    aa(ResponseBody body) {
        this.body = body;
    }

    /** The whole body as text. */
    public String e() throws IOException {
        return body.string();
    }

    public InputStream c() {
        return body.byteStream();
    }

    /** The length in bytes, or -1 when unknown. */
    public long b() {
        return body.contentLength();
    }
}
