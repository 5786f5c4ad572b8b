// Stand-in for the HTTP callback (OkHttp) under its obfuscated name.
package a;

import java.io.IOException;

public interface f {
    void a(e call, IOException ex);

    void a(e call, z response) throws IOException;
}
