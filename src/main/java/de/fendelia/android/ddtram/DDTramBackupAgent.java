package de.fendelia.android.ddtram;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class DDTramBackupAgent extends BackupAgentHelper {

    // Constants to register which files to save with the backup agent. Name has to be the same on restore.
    public static final String PREFS = "ddtram_data";
    /**
     * PREFS is the preferences file name and PREFS_BACKUP_KEY the helper key. Both must stay
     * unchanged, or restore finds no matching data.
     */
    static final String PREFS_BACKUP_KEY = "ddtram";

    @Override
    public void onCreate() {
        // Create a new helper for application prefs
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                PREFS);
        // Register helper to application
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
