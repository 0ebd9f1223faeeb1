/*
 * The start command's entry: runs the app under Robolectric from the manifest's launcher activity, with the
 * replacement server, and reads user actions line by line from the file named by -Dstart.actions or from standard
 * input (see AppHost.run). Run through JUnit so that Robolectric sets up its sandbox: `./start [ACTIONS_FILE]`.
 */
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi") // a phone's screen
public class Start {

    @Test
    public void run() throws Exception {
        AppHost.startServer();
        AppHost host = new AppHost();
        host.launch();
        System.out.print(host.screen());
        String file = System.getProperty("start.actions", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in, "UTF-8") : new FileReader(file))) {
            String line;
            while (!host.ended() && (line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    System.out.print(host.run(line));
                } catch (IllegalArgumentException e) {
                    System.out.println("[error] " + e.getMessage());
                }
            }
        } finally {
            System.setSecurityManager(null); // so that a crash of the app ends the start command too
        }
        System.out.print(host.ended() ? "[app ended]\n" : "");
    }
}
