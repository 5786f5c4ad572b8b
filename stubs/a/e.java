// Stand-in for the HTTP call (OkHttp) under its obfuscated name; hands on to okhttp3.Call.
package a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** Runs the call off the calling thread and reports to the callback on OkHttp's thread. */
    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.a(e.this, ex);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(e.this, new z(response));
            }
        });
    }
}
