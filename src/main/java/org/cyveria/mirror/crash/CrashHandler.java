/*
 * Installs itself in init as the default uncaught-exception handler and remembers the handler it
 * replaces. On a crash it logs the exception, writes a stack-trace file, then forwards to that
 * earlier handler.
 */
package org.cyveria.mirror.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process's uncaught-exception handler: writes the stack trace to crash/ under the app's
 * files, then hands the exception to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        // This check stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        writeCrashFile(thread, ex);
        // With no earlier handler, nothing more is done after the file is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** The file written, or null. */
    File writeCrashFile(Thread thread, Throwable ex) {
        // Before init there is no context, so no file is written.
        if (mContext == null) {
            return null;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        // Names have one-second resolution, crash-yyyyMMdd-HHmmss.log. Two crashes in the same
        // second share a name, and FileWriter overwrites the first file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        // try-with-resources closes the writer on both paths. A write error is logged and null
        // returned, so the exception is still forwarded.
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "writeCrashFile: " + e);
            return null;
        }
    }
}
