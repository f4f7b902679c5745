/*
 * Contract for loaders exposing checkResponse, which may throw any Exception.
 */
package com.sollevia.netgem.eetv.core.loader;

public interface ExceptionAwareLoader {

    void checkResponse() throws Exception;

}
