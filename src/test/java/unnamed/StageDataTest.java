/*
 * Checks that stage data loads complete, first by starting stage 10 on a device and then by
 * loading stages directly through StageManager. The directly loaded stages come from a work queue.
 * It is seeded with the twenty ids of chapters 1 to 4, stages 0 to 4, and grows with every id that
 * a loaded stage's skip entries name. Each distinct id is loaded once and checked for a name, a
 * map at least a screen wide, creatures with all sprites present, boss kinds on exactly the boss
 * stages, and a boss talk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageDataTest {
    /** Every stage the stage screen starts and every stage a portal names loads whole and playable. */
    @Test
    public void everyReachableStageLoadsItsSceneMapSpritesAndImages() throws Exception {
        try (Device d = new Device()) {
            LevelScreen level = d.startStage(10);
            // Reflection reaches private fields too, so every Image field of the started
            // LevelScreen except loadingBg must hold a value; a new Image field joins the check
            // without any change here.
            for (Field f : LevelScreen.class.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getType() == Image.class && !f.getName().equals("loadingBg")) {
                    assertNotNull(f.getName(), f.get(level));
                }
            }
            Deque<Integer> toLoad = new ArrayDeque<>();
            for (int chapter = 1; chapter <= 4; chapter++) {
                for (int stage = 0; stage < 5; stage++) {
                    // Ids are chapter*10+stage, so chapter 1 gives 10 to 14 and chapter 4 gives 40
                    // to 44.
                    toLoad.add(chapter * 10 + stage);
                }
            }
            Set<Integer> loaded = new HashSet<>();
            while (!toLoad.isEmpty()) {
                int id = toLoad.poll();
                // Set.add returns false for an id already seen, so ids named by several portals
                // are loaded once, and portals leading back to earlier stages cannot keep the loop
                // running.
                if (!loaded.add(id)) {
                    continue;
                }
                StageManager stage = new StageManager();
                stage.loadScene(id);
                stage.loadMap();
                assertNotNull("name of " + id, stage.getName());
                assertTrue("map of " + id, stage.getPixelWidth() >= Device.WIDTH);
                int creatures = 0;
                for (Object o : stage.getObjects()) {
                    if (o instanceof Creature) {
                        creatures++;
                        Creature c = (Creature) o;
                        // The private animations array is read through Device.get, and every slot
                        // must hold a sprite for that creature kind.
                        for (Object a : (Object[]) Device.get(Creature.class, c, "animations")) {
                            assertNotNull("sprites of kind " + c.kind + " in " + id, a);
                        }
                        // A kind of 20 or more must match isBoss both ways: boss stages hold only
                        // such kinds, and other stages only kinds below 20.
                        assertEquals("boss kinds on boss stages, " + id, stage.isBoss(), c.kind >= 20);
                    }
                }
                assertTrue("enemies in " + id, creatures > 0);
                if (stage.isBoss()) {
                    assertFalse("the boss's talk in " + id, stage.getTalkEntries().isEmpty());
                }
                for (Object entry : stage.getSkipEntries()) {
                    // Each skip entry is cast to a String array whose third element is parsed as a
                    // stage id; a non-numeric value throws and fails the test.
                    toLoad.add(Integer.parseInt(((String[]) entry)[2]));
                }
            }
            // The twenty seeded ids are distinct, so exactly four more stages must be reachable
            // only through skip entries.
            assertEquals(24, loaded.size());
        }
    }
}
