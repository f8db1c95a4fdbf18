/*
 * Stand-in for the device's pipes: Robolectric's ParcelFileDescriptor.createPipe() gives two ends
 * of one ordinary file, so a reader that starts before the writer has finished sees the end of
 * the data at once. This shadow makes them the ends of a named pipe (mkfifo), which blocks the
 * reader until data comes or the writer closes, as the pipe of a content provider does on a device.
 * Every test has it through src/test/resources/robolectric.properties, and the device console
 * through its @Config.
 */
package stubs.console;

import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

@Implements(ParcelFileDescriptor.class)
public class ShadowPipedParcelFileDescriptor extends ShadowParcelFileDescriptor {

    /**
     * The read end and the write end of a new named pipe. The write end is opened for reading and
     * writing, which a named pipe allows without waiting for a reader, so the read end then opens
     * at once too; the pipe's name is removed, the open ends keep it.
     */
    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File folder = RuntimeEnvironment.getTempDirectory().createIfNotExists("Pipes").toFile();
        File fifo = new File(folder, UUID.randomUUID().toString());
        try {
            Process mkfifo = new ProcessBuilder("mkfifo", fifo.getAbsolutePath()).redirectErrorStream(true).start();
            if (mkfifo.waitFor() != 0) {
                throw new IOException("mkfifo failed for " + fifo);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while making a pipe", e);
        }
        // Unlike Android's createPipe, whose write end is write-only, this one also holds the FIFO
        // open for reading, so writes after the read end closes get no EPIPE but block once its
        // buffer fills.
        ParcelFileDescriptor writeEnd = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        ParcelFileDescriptor readEnd = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
        fifo.delete();
        return new ParcelFileDescriptor[] {readEnd, writeEnd};
    }
}
