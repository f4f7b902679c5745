/*
 * Wraps a GridItemStatus built from the grid item given at construction in a Single, subscribed on
 * the helper's scheduler and observed on the Android main thread.
 */
package com.sollevia.netgem.eetv.core.usecases;

import com.sollevia.netgem.eetv.core.helper.RxSchedulerHelper;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridItemStatus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SetGridItemStatusUseCase implements SingleUseCase<GridItemStatus> {

    private GridItem mGridItem;


    public SetGridItemStatusUseCase(GridItem gridItem) {
        mGridItem = gridItem;
    }


    @Override
    public Single<GridItemStatus> execute() {
        // The status is constructed eagerly in execute(), before anything subscribes.
        return Single.just(new GridItemStatus(mGridItem))
                .subscribeOn(RxSchedulerHelper.getScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
