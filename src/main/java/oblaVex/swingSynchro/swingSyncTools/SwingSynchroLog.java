/*
 * Appends timestamped lines to a file named SwingSynchro.log inside the given directory. The
 * constructor builds the path and writes an init line in append mode. Each later call opens the
 * file, writes one "date;message" line, and closes it again, so no file handle stays open between
 * calls. Write failures go to the Android log and are not thrown.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import oblaVex.swingUtils.SwingConvert;

public class SwingSynchroLog {
    private String logFilePath;

    public SwingSynchroLog(String logDirectoryPath) {
        this.logFilePath = logDirectoryPath + "/" + "SwingSynchro.log";
        this.logFileMessage("Log file init", true);
    }

    /**
     * Passing false for append empties the file before writing this one line.
     */
    public void logFileMessage(String msg, boolean append) {
        try {
            msg = String.format(
                    "%s;%s\n",
                    SwingConvert.dateTimeToString(new Date()),
                    msg
            );
            // The buffer is sized to the formatted line, so one write holds the whole line.
            BufferedWriter bw = new BufferedWriter(
                    new FileWriter(new File(this.logFilePath), append),
                    msg.length()
            );

            bw.write(msg);
            bw.close();
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingSynchroLog]{logFileMessage} IOException while writing to synchro log file");
            e.printStackTrace();
        }
    }
}
