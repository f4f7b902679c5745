/*
 * Fetches the programs of every channel the channel manager knows, grouped by channel in a
 * TreeMap, as a Single. With no channels it broadcasts that none were scanned and returns an error
 * Single without calling the EPG API. An API failure also becomes an error Single.
 */
package com.sollevia.netgem.eetv.core.usecases;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.RxSchedulerHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;

import io.reactivex.Single;

import java.util.List;
import java.util.TreeMap;

public class UpdateCurrentProgramsUseCase implements SingleUseCase<TreeMap<Channel, List<Program>>> {

    /**
     * Event count sent with every request; it stays 2 because nothing in this class changes it.
     */
    private int mEventCount = 2;

    @Override
    public Single<TreeMap<Channel, List<Program>>> execute() {
        List<Channel> channels = ChannelsManager.INSTANCE.getChannels();

        Single<TreeMap<Channel, List<Program>>> single;
        // The broadcast goes out as soon as execute() runs, not when the returned Single is
        // subscribed.
        if (channels.size() == 0) {
            BroadcastHelper.sendNoChannelsScanned(CoreManager.getInstance().getApplicationContext());
            single = Single.error(new NetgemException());
        } else {
            GetProgramsRequest request = new GetProgramsRequest()
                    .setChannels(channels)
                    .setEventCount(mEventCount);
            try {
                // The EPG call runs eagerly inside execute(); the schedulers only govern how the
                // finished result reaches subscribers.
                single = Single.just(CoreManager.getInstance().getEpgApi().getProgramsSortedByChannels(request))
                        .subscribeOn(RxSchedulerHelper.getNetworkScheduler())
                        .observeOn(RxSchedulerHelper.getNetworkScheduler());
            } catch (NetgemException e) {
                single = Single.error(e);
            }
        }

        return single;
    }
}
