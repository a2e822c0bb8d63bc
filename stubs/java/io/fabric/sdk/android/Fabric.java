/* Stand-in for Fabric's entry point (not served here): records the kits it is given; no reporting. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /** Records the kits and returns an instance holding them; nothing is started or sent. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
    }
}
