package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.fail;

/**
 * Ends the process the way a player does, in a JVM of its own so that the test JVM lives on. The
 * parent runs this class with JUnitCore: it exits with 1 if the process outlives the exit, and
 * with the game's own status otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Forked {
    static final class Result {
        final int status;
        final String output;

        Result(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }

    /** how: "back" presses the Back key at the music prompt; "menu" answers yes to the menu's exit. */
    static Result run(String how) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-Drobolectric.usePreinstrumentedJars=false", "-Dexit.how=" + how,
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", Forked.class.getName())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly();
        }
        return new Result(p.exitValue(), out.toString("UTF-8"));
    }

    @Test
    public void exit() {
        String how = System.getProperty("exit.how");
        if (how == null) {
            return;
        }
        try (Device d = new Device()) {
            if (how.equals("back")) {
                d.require(() -> d.top() instanceof MusicPromptScreen, "the music prompt");
                System.out.println("pressing back");
                d.key("back");
            } else {
                d.toMainMenu(false);
                d.tapMenuEntry(4);
                d.require(() -> d.top() instanceof ConfirmExitScreen, "the exit question");
                System.out.println("answering yes");
                d.tap(10, Device.HEIGHT - 10);
            }
            d.wait(2000);
        }
        fail("the process outlived the exit");
    }
}
