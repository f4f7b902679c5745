// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served by any registry): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;
}
