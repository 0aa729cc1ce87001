/*
 * Plays a quick game through Phone and checks what the pause menu, the emulator's pause and resume
 * calls, a restart and a broken record store do to the canvas's state. The helpers build on one
 * another: quickGame reaches the aim step, swing drives the meter with FIRE, and stroke waits for
 * strokes[0] to grow and the result to show. Phone.get reads whatever Display shows, so tests that
 * need the canvas while another displayable is current take the canvas object first and read it
 * with read. Restarts pass keepStore, so the second boot opens the first boot's store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;

/** The pause menu, interruptions, the saved round in "gamepars5", Continue and the save error. */
public class PauseSaveTest {
    private Phone phone;

    @After
    public void stop() {
        // Tests that reboot leave the second phone for this hook.
        phone.shutdown();
    }

    /** Boots in English to the main menu. */
    private void boot(boolean keepStore) throws Exception {
        phone = Phone.inEnglish(keepStore);
    }

    /** Main menu row 0 (quick game), up to the aim step of hole 1. */
    private void quickGame() {
        // FIRE on main menu row 0; awaitAim waits for screen 6, phase 1, subState 3.
        phone.tap(Phone.FIRE);
        phone.awaitAim();
    }

    private int[] ints(String field) {
        return (int[]) phone.get(field);
    }

    private void swing() {
        // Up to five FIRE taps, two frames apart, while playPhase is still 1; subState 2 is then
        // required.
        for (int i = 0; i < 5 && phone.getInt("playPhase") == 1; i++) {
            phone.tap(Phone.FIRE);
            phone.frames(2);
        }
        phone.await("subState", 2);
        // While playPhase is 3 and subState 2, FIRE is tapped each frame until either value moves
        // on; the loop has no count limit.
        while (phone.getInt("playPhase") == 3 && phone.getInt("subState") == 2) {
            phone.tap(Phone.FIRE);
            phone.frames(1);
        }
    }

    /** Swings with FIRE until the stroke is counted and its result shows (phase 4, subState 4). */
    private void stroke() {
        // The count before the swing is kept so the loop can see it rise, for up to 300 frames.
        int count = ints("strokes")[0];
        swing();
        for (int i = 0; i < 300 && ints("strokes")[0] == count; i++) {
            phone.frames(1);
        }
        phone.await("subState", 4);
    }

    /** Moves the menu highlight; negative rows go up (the list wraps). */
    private void down(int rows) {
        // The sign chooses the key and the absolute value the count, so 0 taps nothing; four
        // frames after each tap let the highlight settle.
        for (int i = 0; i < Math.abs(rows); i++) {
            phone.tap(rows > 0 ? Phone.DOWN : Phone.UP);
            phone.frames(4);
        }
    }

    /**
     * Reads a declared field of a given object, used for a canvas that is not current, where
     * Phone.get would read the other displayable.
     */
    private static Object read(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private DisplayAccess display() {
        // The current MIDlet's DisplayAccess, used to send keys straight to the display.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    @Test
    public void pauseMenuResumesShowsCardTogglesMusicOpensHelpAndQuitsKeepingTheRound() throws Exception {
        boot(false);
        quickGame();
        stroke();
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        // The soft key slots seen at the aim step must be the same after pausing and resuming with
        // FIRE on row 0.
        int leftSlot = phone.getInt("leftCommandSlot"), rightSlot = phone.getInt("rightCommandSlot");
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(8, 6);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        assertEquals(leftSlot, phone.getInt("leftCommandSlot"));
        assertEquals(rightSlot, phone.getInt("rightCommandSlot"));

        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(8, 6);
        // Row 1 sets playPhase 5 while gameState stays 6; FIRE returns to the pause menu.
        down(1);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 5);
        assertEquals(6, phone.getInt("gameState"));
        phone.tap(Phone.FIRE);
        phone.awaitMenu(8, 6);

        // Two rows further, FIRE flips musicOn, so 1 - music is the expected value from either
        // starting value.
        down(2);
        int music = phone.getInt("musicOn");
        phone.tap(Phone.FIRE);
        phone.frames(3);
        assertEquals(1 - music, phone.getInt("musicOn"));

        // One more row opens help (menu 5 on screen 8), and RIGHT_SOFT returns to the pause menu,
        // not the main menu.
        down(1);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(8, 5);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(8, 6);

        // One row up asks on screen 7; LEFT_SOFT confirms, the main menu shows, and
        // continueAvailable must be 1 because the round was kept.
        down(-1);
        phone.tap(Phone.FIRE);
        phone.await("gameState", 7);
        phone.tap(Phone.LEFT_SOFT);
        phone.awaitMenu(3, 0);
        assertEquals(1, phone.getInt("continueAvailable"));
    }

    @Test
    public void hidingTheCanvasPausesAndShowingItBringsThePauseMenuWithNoKeyHeld() throws Exception {
        boot(false);
        quickGame();
        // The canvas is taken before the Form is shown, since Phone.get would then read the Form;
        // LEFT stays pressed while the canvas is hidden.
        Object canvas = phone.canvas();
        Display display = Display.getDisplay(phone.midlet());
        display().keyPressed(Phone.LEFT);
        phone.sync();
        display.setCurrent(new Form("call"));
        phone.frames(5);
        // Hiding the canvas must leave gameState 8 with suspended and paused both true.
        assertEquals(8, read(canvas, "gameState"));
        assertEquals(true, read(canvas, "suspended"));
        assertEquals(true, read(canvas, "paused"));
        // Showing the canvas brings the pause menu with paused cleared, and the held LEFT Button
        // must have been reset: pressCount 0 and pressed false.
        display.setCurrent((Displayable) canvas);
        phone.awaitMenu(8, 6);
        assertFalse(((Boolean) phone.get("paused")).booleanValue());
        assertEquals(0, read(phone.get("leftKey"), "pressCount"));
        assertEquals(false, read(phone.get("leftKey"), "pressed"));
        phone.tap(Phone.FIRE);
        phone.awaitAim();

        // pauseApp freezes play (the swing meter's power stops falling); startApp lets it go on.
        for (int i = 0; i < 5 && phone.getInt("playPhase") == 1; i++) {
            phone.tap(Phone.FIRE);
        }
        // After one FIRE at subState 2 the meter power must be falling, which the last assertion
        // checks.
        phone.await("subState", 2);
        phone.tap(Phone.FIRE);
        // Power read two frames after pauseApp must be unchanged five frames later; three frames
        // after startApp it must be lower.
        MIDletBridge.getMIDletAccess().pauseApp();
        phone.frames(2);
        int power = phone.getInt("meterPower");
        phone.frames(5);
        assertEquals(power, phone.getInt("meterPower"));
        MIDletBridge.getMIDletAccess().startApp();
        phone.frames(3);
        assertTrue(phone.getInt("meterPower") < power);
    }

    @Test
    public void continueRestoresTheRoundAfterARestartAndAFinishedRoundGreysIt() throws Exception {
        boot(false);
        // A fresh store offers no Continue.
        assertEquals(0, phone.getInt("continueAvailable"));
        quickGame();
        // The hole ends at the stroke cap, so the next hole starts and is saved.
        ints("strokes")[0] = 9;
        stroke();
        // FIRE on the result goes to the card (phase 5); FIRE there starts the next hole, where
        // one stroke is played.
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 5);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        stroke();
        // The snapshot holds course, hole, first ball position, strokes, golfer, player count,
        // match flag and saveData byte 60; comparing Arrays.toString strings shows them all
        // restored.
        int[] saved = { phone.getInt("courseIndex"), phone.getInt("currentHole"), ints("ballXs")[0], ints("ballYs")[0],
            ints("strokes")[0], ints("playerCharacters")[0], phone.getInt("playerCount"), phone.getInt("matchPlay"),
            ((byte[]) phone.get("saveData"))[60] };
        assertEquals(1, saved[1]);
        phone.shutdown();

        boot(true);
        assertEquals(1, phone.getInt("continueAvailable"));
        // Continue is three rows below row 0, and picking it must land on the aim step.
        down(3);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        int[] restored = { phone.getInt("courseIndex"), phone.getInt("currentHole"), ints("ballXs")[0], ints("ballYs")[0],
            ints("strokes")[0], ints("playerCharacters")[0], phone.getInt("playerCount"), phone.getInt("matchPlay"),
            ((byte[]) phone.get("saveData"))[60] };
        assertEquals(java.util.Arrays.toString(saved), java.util.Arrays.toString(restored));

        // The last hole, ended at the cap: the results close the round and Continue is grey again.
        phone.set("currentHole", phone.getInt("holesPerRound") - 1);
        ints("strokes")[0] = 9;
        stroke();
        // FIRE from the result to the card, FIRE to subState 2, FIRE to the main menu.
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 5);
        phone.tap(Phone.FIRE);
        phone.await("subState", 2);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(3, 0);
        assertEquals(0, phone.getInt("continueAvailable"));
        // 0x33 is the same value, 51, that RoundTest expects in saveData[0] after a finished
        // match.
        assertEquals(0x33, ((byte[]) phone.get("saveData"))[0]);
    }

    @Test
    public void aStoreErrorShowsTheAlertOnceAndPlayGoesOnWithoutSaving() throws Exception {
        boot(false);
        quickGame();
        // The store file is swapped for a directory with the same name, so later writes to it
        // fail; delete returns true only if quickGame already created the file.
        File store = new File(new File(Config.getConfigPath(), "suite-null"), "gamepars5.rs");
        assertTrue(store.delete() && store.mkdir());
        Object canvas = phone.canvas();
        Display display = Display.getDisplay(phone.midlet());
        // The swing's save fails, and the loop waits up to 300 frames for an Alert to become
        // current.
        swing();
        for (int i = 0; i < 300 && !(display.getCurrent() instanceof Alert); i++) {
            phone.frames(1);
        }
        Alert alert = (Alert) display.getCurrent();
        assertEquals("Save Error", alert.getTitle());
        assertEquals("Error", alert.getString());
        // Dismissing through DisplayAccess must bring the canvas back, and it opens on the pause
        // menu.
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        for (int i = 0; i < 100 && display.getCurrent() != canvas; i++) {
            phone.frames(1);
        }
        phone.awaitMenu(8, 6);
        // The music switch saves the settings: that save is skipped, with no second alert.
        down(2);
        phone.tap(Phone.FIRE);
        phone.frames(3);
        // Two rows back up, FIRE resumes on screen 6, and one more FIRE reaches the next aim step.
        down(-2);
        phone.tap(Phone.FIRE);
        phone.await("gameState", 6);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        // No second Alert took the display, the stroke was counted once, and the directory is
        // still in place.
        assertEquals(canvas, display.getCurrent());
        assertEquals("the stroke is counted once", 1, ((int[]) phone.get("strokes"))[0]);
        assertTrue(store.isDirectory());
    }
}
