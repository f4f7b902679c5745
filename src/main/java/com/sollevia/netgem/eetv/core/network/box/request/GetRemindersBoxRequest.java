/*
 * Supplies a newly created, empty parameter map for the reminders list query.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import java.util.HashMap;

public class GetRemindersBoxRequest {

    public static HashMap<String, String> create() {
        return new HashMap<>(0);
    }

}
