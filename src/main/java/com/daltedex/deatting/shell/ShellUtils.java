/*
 * Runs an external command and returns its captured stderr, then a newline, then its stdout as one
 * string; it also copies streams into files. runCommand and writeStreamToFile both move bytes
 * through copyStream, which reads in fixed-size chunks, and chmod is a thin wrapper over
 * runCommand. Errors are printed rather than thrown, so callers get an empty string or an
 * unwritten file instead of an exception.
 */
package com.daltedex.deatting.shell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {
    private static final String TAG = ShellUtils.class.getSimpleName();

    /**
     * 4096-byte chunk size that copyStream uses for each read.
     */
    private static final int BUFFER_SIZE = 1024 * 4;


    /**
     * @param command 命令及其参数
     * @return shell命令行执行结果，exe的返回结果会被忽略
     */
    public static String runCommand(final String[] command) {
        ProcessBuilder builder = new ProcessBuilder(command);
        InputStream stderr = null;
        InputStream stdout = null;
        Process process = null;
        try {
            final ByteArrayOutputStream execout = new ByteArrayOutputStream();
            process = builder.start();
            stderr = process.getErrorStream();
            stdout = process.getInputStream();
            // stdout is drained on its own thread while stderr is read, so neither pipe can fill
            // and stall the command.
            final InputStream output = stdout;
            final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            Thread outReader = new Thread(() -> {
                try {
                    copyStream(output, outBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            outReader.start();
            int c;
            while ((c = stderr.read()) != -1) {
                execout.write(c);
            }
            execout.write('\n');
            // Waits for the stdout reader so that outBytes is complete before it is appended;
            // without the join, the tail of stdout could be missing from the result.
            outReader.join();
            outBytes.writeTo(execout);
            byte[] results = execout.toByteArray();
            // Decodes with the platform default charset. The process exit code is never read.
            return new String(results);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stderr != null)
                    stderr.close();
                if (stdout != null)
                    stdout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroying the process in finally also ends it when reading failed partway through.
            if (process != null)
                process.destroy();
        }
        // Reached only after an exception was caught and printed.
        return "";
    }

    /**
     * 将InputStream写入到文件
     *
     * @param file        File
     * @param inputStream InputStream
     */
    public static void writeStreamToFile(File file, InputStream inputStream) {

        if (inputStream == null || file == null) return;

        // create if not exists
        if (!file.exists()) {
            try {
                // The boolean result is ignored, and a failure here is only printed, so the code
                // still goes on to open the stream below.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOutput = null;

        try {

            // Opening without append truncates existing content, so the file ends up holding only
            // the stream's bytes.
            fileOutput = new FileOutputStream(file);
            copyStream(inputStream, fileOutput);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (null != fileOutput) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyStream(final InputStream input,
                                  final OutputStream output) throws IOException {
        int length = 0;
        byte buffer[] = new byte[BUFFER_SIZE];
        // Stops when read returns -1 at end of stream. The input is never closed here, so the
        // caller still owns it.
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
    }

    public static void chmod(String mod, String path) {
        // The output string is discarded, so the caller gets no indication of whether the change
        // worked.
        ShellUtils.runCommand(new String[]{"chmod", mod, path});
    }

}
