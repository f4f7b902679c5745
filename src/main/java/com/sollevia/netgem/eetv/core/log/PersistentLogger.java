/*
 * Writes each message to its own text file in the public Downloads directory while logging is
 * enabled. init must run before log, because log calls through the static instance. Any failure,
 * including a missing init, is caught and passed to CoreLogger.error instead of being thrown to
 * the caller.
 */
package com.sollevia.netgem.eetv.core.log;

import android.content.Context;
import android.os.Environment;

import com.sollevia.netgem.eetv.core.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;

public class PersistentLogger {

    private static PersistentLogger instance = null;

    private static boolean isLoggingEnabled = false;
    private final Context context;

    private PersistentLogger(Context context) {
        this.context = context;
    }

    public static void init(Context context, boolean isLoggingEnabled) {
        instance = new PersistentLogger(context.getApplicationContext());
        PersistentLogger.isLoggingEnabled = isLoggingEnabled;
    }

    public static void log(final String tag, final String message) {
        try {
            if (isLoggingEnabled) {
                instance.tryLog(tag, message);
            }
        } catch (Exception e) {
            CoreLogger.error(e);
        }
    }

    private void tryLog(String tag, final String message) throws IOException {
        // The file name is the tag, an underscore, the DateUtil default print of now with spaces
        // turned into hyphens, then ".txt". If two calls produce the same name, the later call
        // replaces the earlier content, because FileOutputStream opens the file without append.
        File eetvLogFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tag + "_" + DateUtil.printDateDefault(DateTime.now()).replaceAll(" ", "-") + ".txt");
        eetvLogFile.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(eetvLogFile);
        try {
            IOUtils.write(message, fileOutputStream, "UTF-8");
        } finally {
            fileOutputStream.close();
        }
    }

}
