/*
 * Serves as a process-wide registry of the network API implementations used by the app, plus the
 * application context used by other managers. init() stores the context, sets the Twitter,
 * official Twitter and push APIs once, then chooses box-backed or cloud-backed implementations
 * based on a stored preference. switchToBoxApi and switchToCloudApi can be called later to swap
 * implementations. Callers read the current implementation through the getters, so the choice made
 * by the last switch applies.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.network.AuthenticationApi;
import com.sollevia.netgem.eetv.core.network.ChannelApi;
import com.sollevia.netgem.eetv.core.network.CommandApi;
import com.sollevia.netgem.eetv.core.network.EpgApi;
import com.sollevia.netgem.eetv.core.network.LiveApi;
import com.sollevia.netgem.eetv.core.network.LocalMediaApi;
import com.sollevia.netgem.eetv.core.network.MiscInfoApi;
import com.sollevia.netgem.eetv.core.network.OfficialTwitterApi;
import com.sollevia.netgem.eetv.core.network.PairedDevicesApi;
import com.sollevia.netgem.eetv.core.network.RecordingsApi;
import com.sollevia.netgem.eetv.core.network.RemindersApi;
import com.sollevia.netgem.eetv.core.network.RemoteApi;
import com.sollevia.netgem.eetv.core.network.TimersApi;
import com.sollevia.netgem.eetv.core.network.TwitterApi;
import com.sollevia.netgem.eetv.core.network.box.ChannelBoxApi;
import com.sollevia.netgem.eetv.core.network.box.EpgBoxApi;
import com.sollevia.netgem.eetv.core.network.box.LiveBoxApi;
import com.sollevia.netgem.eetv.core.network.box.LocalMediaBoxApi;
import com.sollevia.netgem.eetv.core.network.box.MiscInfoBoxApi;
import com.sollevia.netgem.eetv.core.network.box.PairingListBoxApi;
import com.sollevia.netgem.eetv.core.network.box.RecordingsBoxApi;
import com.sollevia.netgem.eetv.core.network.box.RemindersBoxApi;
import com.sollevia.netgem.eetv.core.network.box.RemoteBoxApi;
import com.sollevia.netgem.eetv.core.network.box.TimersBoxApi;
import com.sollevia.netgem.eetv.core.network.cloud.AuthenticationCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.ChannelCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.CommandCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.EpgCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.OfficialTwitterCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.PairingListCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.PushCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.RecordingsCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.TimersCloudApi;
import com.sollevia.netgem.eetv.core.network.cloud.TwitterCloudApi;
import com.sollevia.netgem.eetv.core.network.pairing.PairingBoxApi;
import com.sollevia.netgem.eetv.core.network.task.PushApi;

public class CoreManager {

    /**
     * Eager singleton. The private constructor means this is the only instance.
     */
    private static CoreManager ourInstance = new CoreManager();
    /**
     * Set only by init. getApplicationContext rejects reads made before it.
     */
    private Context mApplicationContext;
    private EpgApi mEpgApi;
    private ChannelApi mChannelApi;
    private RecordingsApi mRecordingsApi;
    private TimersApi mTimersApi;
    private RemindersApi mRemindersApi;
    private AuthenticationApi mAuthenticationApi;
    private PairingBoxApi mPairingBoxApi;
    private LiveApi mLiveApi;
    private LocalMediaApi mLocalMediaApi;
    private CommandApi mCommandApi;
    private MiscInfoApi mMiscInfoApi;
    private TwitterApi mTwitterApi;
    private OfficialTwitterApi mOfficialTwitterApi;
    private RemoteApi mRemoteApi;
    private PairedDevicesApi mPairedDevicesApi;
    private PushApi mPushApi;

    public static CoreManager getInstance() {
        return ourInstance;
    }

    private CoreManager() {
    }

    /**
     * Storing the context comes first, because other managers reach storage through
     * getApplicationContext.
     */
    public void init(Context context) {
        // The application context is kept rather than the argument, so no Activity or other
        // short-lived context is held by this singleton.
        mApplicationContext = context.getApplicationContext();

        initDependencies();

        // The preference read here decides the initial mode. Later mode changes go through the
        // public switch methods.
        if (PreferencesHelper.shouldUseBoxApi(context)) {
            switchToBoxApi();
        } else {
            switchToCloudApi();
        }
    }

    /**
     * Fails fast with IllegalStateException when init has not run, instead of returning null.
     */
    public Context getApplicationContext() {
        if (mApplicationContext == null)
            throw new IllegalStateException("Call init method first");

        return mApplicationContext;
    }

    /**
     * These three implementations are set only here. Neither switch method changes them, so they
     * stay the same in both modes.
     */
    private void initDependencies() {
        setTwitterApi(new TwitterCloudApi());
        setOfficialTwitterApi(new OfficialTwitterCloudApi());
        setPushApi(new PushCloudApi());
    }

    /**
     * Cloud mode does not set the local media, misc info or remote APIs. They keep their last
     * values: null after a fresh init, or the box implementations if switchToBoxApi ran earlier.
     */
    public void switchToCloudApi() {
        setEpgApi(new EpgCloudApi());
        setChannelApi(new ChannelCloudApi());
        setRecordingsApi(new RecordingsCloudApi());
        setAuthenticationApi(new AuthenticationCloudApi());
        setPairedDevicesApi(new PairingListCloudApi());
        setTimersApi(new TimersCloudApi());

        // The live API is box-based in cloud mode as well.
        setLiveApi(new LiveBoxApi());

        setCommandApi(new CommandCloudApi());

        // There is no cloud reminders implementation, so getRemindersApi returns null in this mode
        // and callers must handle that.
        setRemindersApi(null);
        // A new PairingBoxApi is created in both modes.
        setPairingBoxApi(new PairingBoxApi());
    }

    /**
     * Box mode does not set the authentication API. It keeps whatever the previous switch set,
     * which is null if the app started in box mode.
     */
    public void switchToBoxApi() {
        setEpgApi(new EpgBoxApi());
        setChannelApi(new ChannelBoxApi());
        setRecordingsApi(new RecordingsBoxApi());
        setTimersApi(new TimersBoxApi());
        setRemindersApi(new RemindersBoxApi());
        setPairingBoxApi(new PairingBoxApi());
        setLiveApi(new LiveBoxApi());
        setLocalMediaApi(new LocalMediaBoxApi());
        setMiscInfoApi(new MiscInfoBoxApi());
        setRemoteApi(new RemoteBoxApi());
        setPairedDevicesApi(new PairingListBoxApi());

        // Box mode has no command API. getCommandApi returns null until switchToCloudApi runs.
        setCommandApi(null);
    }

    public CommandApi getCommandApi() {
        return mCommandApi;
    }

    /**
     * Some setters return this so calls can be chained. Others return void, so chaining only works
     * with the setters that return this.
     */
    public CoreManager setCommandApi(CommandApi mCommandApi) {
        this.mCommandApi = mCommandApi;
        return this;
    }

    public CoreManager setPairedDevicesApi(PairedDevicesApi mPairedDevicesApi) {
        this.mPairedDevicesApi = mPairedDevicesApi;
        return this;
    }

    public void setEpgApi(EpgApi epgApi) {
        mEpgApi = epgApi;
    }

    public EpgApi getEpgApi() {
        return mEpgApi;
    }

    public RemoteApi getRemoteApi() {
        return mRemoteApi;
    }

    public CoreManager setRemoteApi(RemoteApi mRemoteApi) {
        this.mRemoteApi = mRemoteApi;
        return this;
    }

    public ChannelApi getChannelApi() {
        return mChannelApi;
    }

    public void setChannelApi(ChannelApi channelApi) {
        mChannelApi = channelApi;
    }

    public RecordingsApi getRecordingsApi() {
        return mRecordingsApi;
    }

    public void setRecordingsApi(RecordingsApi recordingsApi) {
        mRecordingsApi = recordingsApi;
    }

    public TimersApi getTimersApi() {
        return mTimersApi;
    }

    public CoreManager setTimersApi(TimersApi timersApi) {
        this.mTimersApi = timersApi;
        return this;
    }

    public RemindersApi getRemindersApi() {
        return mRemindersApi;
    }

    public void setRemindersApi(RemindersApi remindersApi) {
        mRemindersApi = remindersApi;
    }

    public AuthenticationApi getAuthenticationApi() {
        return mAuthenticationApi;
    }

    public void setAuthenticationApi(AuthenticationApi mAuthenticationApi) {
        this.mAuthenticationApi = mAuthenticationApi;
    }

    public PairingBoxApi getPairingBoxApi() {
        return mPairingBoxApi;
    }

    public void setPairingBoxApi(PairingBoxApi mPairingBoxApi) {
        this.mPairingBoxApi = mPairingBoxApi;
    }

    public LiveApi getLiveApi() {
        return mLiveApi;
    }

    public void setLiveApi(LiveApi liveApi) {
        mLiveApi = liveApi;
    }

    public LocalMediaApi getLocalMediaApi() {
        return mLocalMediaApi;
    }

    public void setLocalMediaApi(LocalMediaApi mLocalMediaApi) {
        this.mLocalMediaApi = mLocalMediaApi;
    }

    public MiscInfoApi getMiscInfoApi() {
        return mMiscInfoApi;
    }

    public CoreManager setMiscInfoApi(MiscInfoApi miscInfoApi) {
        this.mMiscInfoApi = miscInfoApi;
        return this;
    }

    public TwitterApi getTwitterApi() {
        return mTwitterApi;
    }

    public void setTwitterApi(TwitterApi twitterApi) {
        mTwitterApi = twitterApi;
    }

    public OfficialTwitterApi getOfficialTwitterApi() {
        return mOfficialTwitterApi;
    }

    public void setOfficialTwitterApi(OfficialTwitterApi mOfficialTwitterApi) {
        this.mOfficialTwitterApi = mOfficialTwitterApi;
    }

    public PairedDevicesApi getPairedDevicesApi() {
        return mPairedDevicesApi;
    }

    /**
     * Always builds a new cloud implementation, whatever the current mode and mPairedDevicesApi.
     */
    public PairedDevicesApi getPairedDevicesCloudApi() {
        return new PairingListCloudApi();
    }

    public PushApi getPushApi() {
        return mPushApi;
    }

    public void setPushApi(PushApi pushApi) {
        mPushApi = pushApi;
    }
}
