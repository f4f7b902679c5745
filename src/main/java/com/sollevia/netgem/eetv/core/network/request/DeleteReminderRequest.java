/*
 * Request naming one reminder by id. Its setter returns this so it can start a chain.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class DeleteReminderRequest {

    private String mReminderId;

    public String getReminderId() {
        return mReminderId;
    }

    public DeleteReminderRequest setReminderId(String reminderId) {
        mReminderId = reminderId;
        return this;
    }
}
