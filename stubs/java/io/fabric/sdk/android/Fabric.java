// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry): keeps the started kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, List<Kit> kits) {
        mContext = context;
        mKits = kits;
    }

    /**
     * Here each kit only receives the context, while Fabric's with also initializes every kit.
     */
    public static Fabric with(Context context, Kit... kits) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.context = appContext;
        }
        sInstance = new Fabric(appContext, Arrays.asList(kits));
        return sInstance;
    }
}
