/*
 * Request type with no parameters; its instances carry no state.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class GetRemindersRequest {
}
