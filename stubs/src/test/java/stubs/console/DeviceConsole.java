/*
 * Stand-in for the device's touchscreen at a terminal: starts the stand-in API server and the app
 * (see Device), then reads commands from standard input and prints the screen after each one.
 */
package stubs.console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = ShadowPipedParcelFileDescriptor.class)
public class DeviceConsole {

    @Test
    public void run() throws Exception {
        Device device = Device.launch();
        System.out.println(Device.HELP);
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            if ((line = in.readLine()) == null || line.trim().equals("quit")) {
                break;
            }
            System.out.println(line);
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                System.out.print(device.run(line));
            } catch (Throwable t) {
                System.out.println("! " + t);
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.galladex")) {
                        System.out.println("!   at " + frame);
                    }
                }
                System.out.print(device.screen());
            }
        }
    }
}
