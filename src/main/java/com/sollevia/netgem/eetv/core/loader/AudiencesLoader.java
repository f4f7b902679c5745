/*
 * Loader typed to a list of Audience whose background step returns null, so every delivered result
 * is null and checkResponse never throws.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.model.Audience;

import java.util.List;

public class AudiencesLoader extends BaseLoader<List<Audience>> {

    public AudiencesLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Audience> doLoadInBackground() throws Exception {
        return null;
    }
}
