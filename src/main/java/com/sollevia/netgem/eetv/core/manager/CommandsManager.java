/*
 * Keeps two lists of platform commands: the latest commands and those already handled ("traited").
 * Both are cached in memory and persisted as JSON in a private SharedPreferences file reached
 * through CoreManager's application context. While the box is out of home, start() runs a Handler
 * loop that asks UpdateManager to refresh the commands and then re-arms itself; new lists come
 * back through setCommands, which saves them. Getters call ensureData first, so a list that is
 * empty in memory is reloaded from storage. CoreManager.init must have run before any storage
 * access.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;

import java.util.ArrayList;
import java.util.List;

public class CommandsManager {
	/**
	 * Eagerly created singleton shared by every caller of getInstance().
	 */
	private static CommandsManager ourInstance = new CommandsManager();
	/**
	 * Fallback poll delay, used when no active box exists or its configured delay cannot be read.
	 */
	private static final int REFRESH_TIME_IN_MILLIS = 3600000;//1 hour
	private static final String PREF_FILENAME = "CommandsManager.dat",
			PREF_COMMANDS = "PREF_COMMANDS", TRAITED_PREF_COMMANDS = "TRAITED_PREF_COMMANDS",
			PREF_SINCE = "PREF_SINCE";
	/**
	 * Each message is one poll. If the box is not out of home, nothing is re-sent and the loop
	 * ends, but mHandler stays set, so start() will not restart it until stop() has cleared the
	 * handler.
	 */
	private Handler.Callback mHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			if (BoxHelper.isOutOfHome()) {
				UpdateManager.getInstance().updateCommands();


				// The box value is in seconds, so "300" gives 300 * 1000 = 300000 ms. Any
				// exception in the lookup chain, such as a null part or a non-numeric string,
				// keeps the one-hour default.
				int refresh_time = REFRESH_TIME_IN_MILLIS;

				try {
					Box box = BoxManager.getInstance().getActiveBox();
					if (box != null) {
						refresh_time = Integer.parseInt(box.getInfo().getOohConfig()
								.getConfiguration().getCommandspollingdelay()) * 1000;
					}
				} catch (Exception e) {
				}
				// stop() may already have cleared the handler, so the next poll is only queued if
				// a handler still exists.
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(0, refresh_time);
				}
			}

			return true;
		}
	};
	/**
	 * Either list may be replaced as a whole, by setCommands or by Gson output in ensureData.
	 */
	private List<PlatformCommand> mPlatformCommands = new ArrayList<>();
	private List<PlatformCommand> mTraitedPlatformCommands = new ArrayList<>();
	private Handler mHandler;
	/**
	 * Server time in ms of the last save(), or the persisted value loaded by ensureData; 0 until
	 * either happens.
	 */
	private long mLastupdate = 0;

	/**
	 * The first message is sent with no delay, so the first poll runs on the next pass of the
	 * handler's looper.
	 */
	public void start() {
		if (BoxHelper.isOutOfHome() && mHandler == null) {
			mHandler = new Handler(mHandlerCallback);
			mHandler.sendEmptyMessage(0);
		}
	}

	public void stop() {
		// Acts whatever the home state is now. Pending polls are dropped before the handler is
		// cleared, so start() can create a new one.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	/**
	 * A null or empty list is ignored and the previous commands remain. Otherwise the given list
	 * object itself is kept and persisted.
	 */
	public void setCommands(List<PlatformCommand> commands) {
		if (commands != null && !commands.isEmpty()) {
			mPlatformCommands = commands;
			save();
		}
	}

	/**
	 * Appends without checking for an existing id, then rewrites the whole traited list to
	 * storage.
	 */
	public void addTraitedCommand(PlatformCommand platformCommand){
		if (platformCommand != null) {
			mTraitedPlatformCommands.add(platformCommand);
			saveTraited();
		}
	}

	/**
	 * Commands are matched by id equality, not by object identity.
	 */
	public boolean isCommandTraited(PlatformCommand cmd) {
		boolean rep=false;
		if (cmd != null) {
			List<PlatformCommand> cmds=CommandsManager.getInstance().getTraitedCommands();
			for (PlatformCommand c:cmds) {
				if (c.getId().equals(cmd.getId())) {
					rep=true;
					break;
				}
			}

		}
		return rep;
	}

	public long getLastUpdateTime() {
		ensureData();
		return mLastupdate;
	}

	public List<PlatformCommand> getPlatformCommands() {
		ensureData();
		return mPlatformCommands;
	}

	public List<PlatformCommand> getTraitedCommands() {
		ensureData();
		return mTraitedPlatformCommands;
	}

	public static CommandsManager getInstance() {
		return ourInstance;
	}

	public void saveCurrentConfig(Context context) {
		PreferencesHelper.saveBoxConfigs(context);
	}

	public void loadConfigs(Context context) {
		PreferencesHelper.LoadLastBoxConfigs(context);
	}

	/**
	 * Ensure that the data is in sync with data persisted in the storage
	 */
	public void ensureData() {
		// The reload happens only when the list is missing or empty, so a non-empty in-memory list
		// is never refreshed from storage. mLastupdate is read only on this path.
		if (mPlatformCommands == null || mPlatformCommands.isEmpty()) {
			Gson gson = new Gson();
			SharedPreferences preferences = getPreferences();
			mLastupdate = preferences.getLong(PREF_SINCE, 0);
			String platformCommandsString = preferences.getString(PREF_COMMANDS, null);
			// If the key is absent or its value is empty, the in-memory list stays unchanged.
			if (!TextUtils.isEmpty(platformCommandsString)) {
				mPlatformCommands = gson.fromJson(platformCommandsString,
						new TypeToken<List<PlatformCommand>>() {
						}.getType());
			}
		}

		if (mTraitedPlatformCommands == null || mTraitedPlatformCommands.isEmpty()) {
			Gson gson = new Gson();
			SharedPreferences preferences = getPreferences();
			String platformCommandsString = preferences.getString(TRAITED_PREF_COMMANDS, null);
			if (!TextUtils.isEmpty(platformCommandsString)) {
				mTraitedPlatformCommands = gson.fromJson(platformCommandsString,
						new TypeToken<List<PlatformCommand>>() {
						}.getType());
			}
		}
	}

	/**
	 * Writes the list and a new server-time stamp together. apply() commits asynchronously, so the
	 * in-memory fields are updated before the disk write finishes.
	 */
	public void save() {
		SharedPreferences.Editor editor = getPreferences().edit();
		Gson gson = new Gson();
		editor.putString(PREF_COMMANDS, gson.toJson(mPlatformCommands,
				new TypeToken<List<PlatformCommand>>() {
				}.getType()));
		mLastupdate = DateHelper.getServerTimeMillis();
		editor.putLong(PREF_SINCE, mLastupdate);
		editor.apply();
	}

	public void saveTraited(){
		SharedPreferences.Editor editor = getPreferences().edit();
		Gson gson = new Gson();
		editor.putString(TRAITED_PREF_COMMANDS, gson.toJson(mTraitedPlatformCommands,
				new TypeToken<List<PlatformCommand>>() {
				}.getType()));
		editor.apply();
	}

	private SharedPreferences getPreferences() {
		return CoreManager.getInstance().getApplicationContext()
				.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * The traited list is saved even when no command has that id.
	 */
	public void removeTraitedCommandById(String platformCommandId) {
		ensureData();
		PlatformCommand platformCommand = getTraitedCommandByIdOrNull(platformCommandId);
		if (platformCommand != null) {
			mTraitedPlatformCommands.remove(platformCommand);
		}
		saveTraited();
	}

	/**
	 * Returns the first command with an equal id, or null if none matches.
	 */
	private PlatformCommand getTraitedCommandByIdOrNull(String id) {
		for (PlatformCommand command : mTraitedPlatformCommands) {
			if (command.getId().equals(id)) {
				return command;
			}
		}
		return null;
	}
}
