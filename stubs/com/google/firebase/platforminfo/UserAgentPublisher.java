// Stand-in for Firebase's user-agent publisher: gives the user-agent string.
package com.google.firebase.d;

public interface g {
    String a();
}
