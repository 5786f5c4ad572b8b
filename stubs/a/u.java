// Stand-in for the HTTP client (OkHttp) under its obfuscated name; hands on to okhttp3.OkHttpClient.
package a;

import okhttp3.OkHttpClient;

public class u {
    private final OkHttpClient client = new OkHttpClient();

    public e a(x request) {
        return new e(client.newCall(request.request));
    }
}
