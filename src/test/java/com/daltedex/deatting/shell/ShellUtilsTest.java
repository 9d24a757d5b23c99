/*
 * Tests ShellUtils' command runner and file helpers under Robolectric. The tests cover how
 * runCommand orders error and normal output, what it returns for a program that cannot start, and
 * whether it can read output larger than a pipe buffer. They also check that writeStreamToFile
 * replaces a file's content and that chmod then makes the file executable.
 */
package com.daltedex.deatting.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void runCommandGivesErrorsThenOutput() {
        // The expected text puts standard error first, then an empty line, then standard output,
        // although the shell writes "ok" before "oops".
        assertEquals("oops\n\nok\n", ShellUtils.runCommand(new String[]{"sh", "-c", "echo ok; echo oops >&2"}));
        // A command that cannot be started yields an empty string rather than an exception.
        assertEquals("", ShellUtils.runCommand(new String[]{"/no/such/command"}));
    }

    @Test
    public void runCommandReadsOutputLargerThanThePipe() throws Exception {
        // 200000 bytes is more than a pipe commonly buffers. Running on a daemon thread with a
        // 20-second get means a stalled read fails the test instead of hanging the JVM.
        FutureTask<String> run = new FutureTask<>(() -> ShellUtils.runCommand(new String[]{"sh", "-c", "head -c 200000 /dev/zero"}));
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        // 200001 is the 200000 zero bytes plus one trailing newline added by runCommand.
        assertEquals(200001, run.get(20, TimeUnit.SECONDS).length());
    }

    @Test
    public void writeStreamToFileReplacesContentAndChmodApplies() throws Exception {
        File file = temp.newFile("out.bin");
        // The file starts with 10000 bytes, more than the 9000 written next, so the equality check
        // shows that the old tail is dropped rather than kept.
        Files.write(file.toPath(), new byte[10000]);
        byte[] data = new byte[9000];
        // The byte cast wraps every 256 values, so a shifted or partial copy would not match.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ShellUtils.writeStreamToFile(file, new ByteArrayInputStream(data));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        ShellUtils.chmod("700", file.getPath());
        assertTrue(file.canExecute());
    }
}
