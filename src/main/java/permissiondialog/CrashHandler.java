/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the previous
 * default handler. A non-null throwable is turned into stack-trace text covering its whole cause
 * chain, and the process then exits.
 */
package permissiondialog;

import android.content.Context;
import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler
        implements Thread.UncaughtExceptionHandler {


    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();
    private CrashHandler() {}
    public static CrashHandler getInstance() {
        return instance;
    }
    /**
     * Must be called before any crash for this handler to take over. The earlier handler is kept
     * for the case this class does not handle.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }




    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false only for a null throwable. The earlier handler therefore
        // runs only then, and only if one existed; every other path ends the process with exit
        // status 0.
        if(!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            System.exit(0);
        }
    }
    private boolean handleException(Throwable ex) {
        if(ex == null) {
            return false;
        }
        writeCrashLog(ex);
        return true;
    }
    private void writeCrashLog(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Walks the cause chain, printing each throwable's trace in turn into one string.
        do {
            ex.printStackTrace(pw);
            ex = ex.getCause();
        }while (ex != null);
        pw.close();
        String result = sw.toString();
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }


}
