/*
 * Contract for use cases whose one result is delivered through a Single.
 */
package com.sollevia.netgem.eetv.core.usecases;

import io.reactivex.Single;

public interface SingleUseCase<T> {
    Single<T> execute();
}
