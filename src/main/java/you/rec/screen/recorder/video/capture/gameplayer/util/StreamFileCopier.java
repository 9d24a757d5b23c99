/*
 * Copies an InputStream into a file in 1 KB chunks and reports whether the whole copy finished.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamFileCopier
{
    /**
     * Copies the stream into the file and closes both streams afterwards.
     */
    public static boolean copyStreamToFile(InputStream inputStream, File destFile) {
        boolean copied = false;
        FileOutputStream outputStream = null;
        try {
            // Opening the output creates the file or truncates an existing one, so a failed copy
            // can leave a partial file behind.
            outputStream = new FileOutputStream(destFile);
            final byte[] buf = new byte[1024];
            int count;
            // A null stream fails here with a NullPointerException, which is not caught; the
            // finally block still closes the output before the exception propagates.
            while ((count = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, count);
            }
            outputStream.flush();
            // Reached only after every byte is written and flushed; any IOException is printed and
            // leaves the result false.
            copied = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }
}
