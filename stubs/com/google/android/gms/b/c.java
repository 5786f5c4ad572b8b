// Stand-in for Google Play services' task completion listener (told when an h finishes).
package com.google.android.gms.b;

import android.support.annotation.NonNull;

public interface c<TResult> {
    void a(@NonNull h<TResult> task);
}
