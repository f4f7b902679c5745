/*
 * Searches the EPG for program wrappers and drops those whose wrapped program ProgramHelper.isPast
 * reports as past. It returns the same list the API produced, with those entries removed.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.core.model.ProgramWrapper;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;

import java.util.Iterator;
import java.util.List;

public class FindProgramWrappersLoader extends BaseLoader<List<? extends AbstractGridItem>> {

    private FindProgramsRequest mRequest;

    public FindProgramWrappersLoader(final Context context, final FindProgramsRequest request) {

        super(context);

        mRequest = request;
    }

    @Override
    protected List<? extends AbstractGridItem> doLoadInBackground() throws Exception {
        final List<ProgramWrapper> programWrappers = CoreManager.getInstance().getEpgApi().getFoundProgramWrappers(mRequest);
        // Removal goes through the iterator so the list can be edited during the walk without a
        // ConcurrentModificationException. A null list from the API would throw
        // NullPointerException here.
        final Iterator<ProgramWrapper> iterator = programWrappers.iterator();
        while (iterator.hasNext()) {
            final ProgramWrapper wrapper = iterator.next();
            if (ProgramHelper.isPast(wrapper.getWrappedProgram())) {
                iterator.remove();
            }
        }
        return programWrappers;
    }
}
