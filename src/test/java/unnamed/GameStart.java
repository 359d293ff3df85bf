package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's start under Robolectric: launches the activity on a 480x320 screen and plays the
 * script named by -Dscript, one command a line: tap x y, key up|down|left|right|fire|left-soft|
 * right-soft|back, pause, resume, wait ms, shot name. Shots go to target/shots/name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8);
        File shots = new File("target/shots");
        shots.mkdirs();
        try (Device device = new Device()) {
            for (String line : lines) {
                String[] w = line.trim().split("\\s+");
                switch (w[0]) {
                    case "tap": device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "key": device.key(w[1]); break;
                    case "pause": device.pause(); break;
                    case "resume": device.resume(); break;
                    case "wait": device.wait(Integer.parseInt(w[1])); break;
                    case "shot":
                        File f = new File(shots, w[1] + ".png");
                        device.shot(f.getPath());
                        System.out.println("shot " + f + " (" + device.top().getClass().getSimpleName() + ")");
                        break;
                    default:
                        if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                            throw new IllegalArgumentException("unknown command: " + line);
                        }
                }
            }
        }
    }
}
