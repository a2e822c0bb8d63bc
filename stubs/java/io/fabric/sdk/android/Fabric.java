/* Stand-in for Fabric's entry point (not served here): takes the kits and starts none; no reporting. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    /** Returns a new instance; nothing is started or sent. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
