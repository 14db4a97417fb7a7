/*
 * Backs up and restores one named SharedPreferences file through Android's backup framework. It
 * registers a helper in onCreate and logs each backup and restore pass before handing off to the
 * default handling.
 */
package com.garbevel.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class GarbevelBackUpAgent extends BackupAgentHelper {
	public static final String PREFS = "com.garbevel.backup.service.prefs";

	static final String MY_PREFS_BACKUP_KEY = "com.garbevel.backup.service.key";
	
	@Override
	public void onCreate() {
		// The helper is added in onCreate, before any backup or restore pass, so the framework
		// finds it under this key.
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(MY_PREFS_BACKUP_KEY, helper);
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
			throws IOException {
		Log.i("GarbevelBackUpAgent", "onRestore");
	    // The framework passes in restore data keyed by helper, which is routed to the registered
	    // preferences helper.
	    super.onRestore(data, appVersionCode, newState);
	}
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		Log.i("GarbevelBackUpAgent", "onBackup");
	    super.onBackup(oldState, data, newState);
	}
}
