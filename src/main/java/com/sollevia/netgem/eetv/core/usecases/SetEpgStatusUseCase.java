/*
 * Wraps a status object built from the program given at construction in a Single whose result is
 * delivered on the Android main thread.
 */
package com.sollevia.netgem.eetv.core.usecases;

import com.sollevia.netgem.eetv.core.model.EpgItemStatus;
import com.sollevia.netgem.eetv.core.model.Program;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SetEpgStatusUseCase implements SingleUseCase<EpgItemStatus> {

    private Program mProgram;

    public SetEpgStatusUseCase(Program program) {
        mProgram = program;
    }


    @Override
    public Single<EpgItemStatus> execute() {
        // The EpgItemStatus is built when execute() runs, so the io scheduler only carries the
        // emission of an already made value.
        return Single.just(new EpgItemStatus(mProgram))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
