/*
 * Plays rounds by keys and checks turn order, the CPU player, the scorecard and how a match ends.
 * The helpers are static and share the static phone field. start walks through the main menu,
 * player count, golfer screen (with its possible dialog), course and holes. stroke and swing drive
 * the power meter until it reaches a chosen level, and until polls any condition every 20 ms for
 * up to 1000 tries. Tests write stroke counts, ball positions and terrain straight into the canvas
 * arrays to force a hole's end or an order of play.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** Starting a round, turns with two players and the CPU, scorecard, match decisions and results. */
public class RoundTest {
    static Phone phone;

    @After
    public void stop() {
        phone.shutdown();
    }

    static void boot(boolean keepStore) throws Exception {
        phone = Phone.inEnglish(keepStore);
    }

    static int i(String f) {
        return phone.getInt(f);
    }

    static int[] a(String f) {
        return (int[]) phone.get(f);
    }

    static void until(Callable<Boolean> c) throws Exception {
        for (int n = 0; n < 1000 && !c.call(); n++) {
            Thread.sleep(20);
        }
        // On failure the message gives gameState, then playPhase.subState, as in "stuck at 6 3.2".
        assertTrue("stuck at " + i("gameState") + " " + i("playPhase") + "." + i("subState"), c.call());
    }

    /** Moves the menu selection down {@code rows} and picks the row. */
    static void pick(int rows) {
        // Eight extra frames after each tap let the highlight settle before FIRE picks.
        for (int n = 0; n < rows; n++) {
            phone.tap(Phone.DOWN);
            phone.frames(8);
        }
        phone.tap(Phone.FIRE);
    }

    /** Main menu row (1 stroke, 2 match), players row, golfers as they are, course row, holes row. */
    static void start(int mode, int players, int course, int holes) throws Exception {
        pick(mode);
        phone.awaitMenu(3, mode + 1);
        pick(players);
        // Either the golfer screen (4) or a dialog (7) comes first, and a dialog is confirmed with
        // LEFT_SOFT.
        until(() -> i("gameState") == 4 || i("gameState") == 7);
        if (i("gameState") == 7) {
            phone.tap(Phone.LEFT_SOFT);
        }
        phone.await("gameState", 4);
        phone.tap(Phone.FIRE);
        // After the first FIRE, subState 3 means a second golfer is being chosen, so FIRE takes
        // that one as it is.
        if (i("subState") == 3) {
            phone.tap(Phone.FIRE);
        }
        phone.awaitMenu(5, 7);
        pick(course);
        phone.awaitMenu(5, 8);
        holes(holes);
    }

    /** FIRE presses at once, without the frames of a tap. */
    static void press() {
        // With 0 frames, the press and release are separated only by syncs, and no frames pass
        // afterwards.
        phone.hold(Phone.FIRE, 0);
    }

    static void stroke() throws Exception {
        stroke(27);
    }

    /**
     * One stroke by keys from the info box to its result (FIRE pressed there): the meter's power
     * locked at {@code lock} (24 is full, higher is weaker), or the CPU's own swing.
     */
    static void stroke(int lock) throws Exception {
        // The first FIRE passes the info box. On a human turn a second FIRE goes on, and the meter
        // is swung only if phase 3 comes up, since phase 4 can come without it. On a CPU turn the
        // game swings by itself.
        phone.awaitAim();
        phone.tap(Phone.FIRE);
        if (i("computerTurn") == 0) {
            phone.tap(Phone.FIRE);
            until(() -> i("playPhase") == 3 && i("subState") == 2 || i("playPhase") == 4);
            if (i("playPhase") == 3) {
                swing(lock);
            }
        }
        result();
        if (i("playPhase") == 4) {
            phone.tap(Phone.FIRE);
        }
    }

    /** The three presses of the meter (two when putting). */
    static void swing(int lock) throws Exception {
        // Up to three presses, while meterPhase is still 0, get the meter going.
        for (int n = 0; n < 3 && i("meterPhase") == 0; n++) {
            press();
            phone.frames(1);
        }
        // Lower power is stronger, so the press comes once power reaches lock or less; lock 27 is
        // close to the full 24, and lock 90 is weak.
        until(() -> i("meterPhase") == 1 && i("meterPower") <= lock);
        press();
        // The accuracy press is made only when zoomScale is at most zoomThreshold, and it waits
        // for meterPhase 3 with accuracy 99 or more; otherwise power is the last press.
        if (i("zoomScale") <= i("zoomThreshold")) {
            until(() -> i("meterPhase") == 3 && i("meterAccuracy") >= 99);
            press();
        }
    }

    /** Waits for the result box, or for the scorecard when the hole ends without one. */
    static void result() throws Exception {
        // Either the result box (phase 4, subState 4) or the scorecard (phase 5).
        until(() -> i("playPhase") == 4 && i("subState") == 4 || i("playPhase") == 5);
        phone.frames(2);
    }

    @Test
    public void matchAgainstCpuStartsWithGolfersCourseHolesAndEndsWhenDecided() throws Exception {
        boot(false);
        pick(2);
        phone.awaitMenu(3, 3);
        phone.tap(Phone.FIRE);
        phone.await("gameState", 4);
        // Counts opaque pure red pixels in a freshly painted frame, where the stat bars are
        // expected.
        int red = 0;
        for (int p : phone.screen()) {
            red += p == 0xFFFF0000 ? 1 : 0;
        }
        assertTrue("stat bars", red > 0);
        // Player 1 takes golfer 1; for player 2, RIGHT from 0 skips 1 and goes to 2, then 3; two
        // LEFTs return to 0.
        phone.tap(Phone.RIGHT);
        assertEquals(1, a("playerCharacters")[0]);
        phone.tap(Phone.FIRE);
        phone.await("subState", 3);
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.RIGHT);
        assertEquals("player 1's golfer is skipped", 3, a("playerCharacters")[1]);
        phone.tap(Phone.LEFT);
        phone.tap(Phone.LEFT);
        assertEquals(0, a("playerCharacters")[1]);
        // RIGHT_SOFT leaves the golfer screen for menu 3, and the golfers are then chosen again.
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 3);
        phone.tap(Phone.FIRE);
        phone.await("gameState", 4);
        phone.tap(Phone.FIRE);
        phone.await("subState", 3);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(5, 7);
        pick(1);
        phone.awaitMenu(5, 8);
        holes(2);
        // Holes row 2 gives 4 holes, course row 1 gives index 1, and the match has no human
        // opponent, so player 2 is the CPU.
        assertEquals(4, i("holesPerRound"));
        assertEquals(1, i("courseIndex"));
        assertEquals(1, i("matchPlay"));
        assertEquals(0, i("humanOpponent"));
        phone.awaitAim();
        // Both players start at 9 strokes, and the human locks power at 90, a weak swing.
        a("strokes")[0] = 9;
        a("strokes")[1] = 9;
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        swing(90);
        result();
        // Ball 1 is placed at y 22 before the CPU plays.
        a("ballYs")[1] = 22;
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        phone.tap(Phone.FIRE);
        // The CPU's shot may go straight to the card (phase 5, subState 1) or show a result first,
        // which FIRE closes.
        until(() -> i("playPhase") == 5 && i("subState") == 1 || i("playPhase") == 4 && i("subState") == 4);
        if (i("playPhase") == 4) {
            phone.tap(Phone.FIRE);
        }
        phone.await("playPhase", 5);
        phone.await("subState", 1);
        // With both players at 9 strokes, exactly one of them must have won the hole.
        assertEquals("the hole is decided", 1, a("holesWon")[0] + a("holesWon")[1]);
        // Two RIGHTs scroll the card only to 1, and LEFT brings it back to 0.
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.RIGHT);
        assertEquals(1, i("scorecardScroll"));
        phone.tap(Phone.LEFT);
        assertEquals(0, i("scorecardScroll"));
        // Setting holesWon[0] to 4 decides the match, so FIRE moves to subState 2 and saveData[0]
        // must be 51.
        a("holesWon")[0] = 4;
        phone.tap(Phone.FIRE);
        phone.await("subState", 2);
        assertEquals(51, ((byte[]) phone.get("saveData"))[0]);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(3, 0);
    }

    /** Picks row {@code row} of the holes list, which opens on the remembered count. */
    static void holes(int row) throws Exception {
        // The list opens on the remembered count, so DOWN is tapped until selectedRow equals row;
        // the loop has no count limit.
        while (i("selectedRow") != row) {
            phone.tap(Phone.DOWN);
            phone.frames(8);
        }
        phone.tap(Phone.FIRE);
        phone.await("gameState", 6);
    }

    @Test
    public void cpuSwingsByItselfAndTurnsGoByDistanceAndLastHole() throws Exception {
        boot(false);
        // Stroke play (row 1), players row 1, course 0, holes row 2.
        start(1, 1, 0, 2);
        phone.awaitAim();
        assertEquals(0, i("activeIndex"));
        // Ball 1 is moved to y 96 so that after player 1's stroke the CPU's ball plays next, as
        // asserted.
        a("ballYs")[1] = 96;
        stroke(70);
        phone.awaitAim();
        assertEquals(1, i("activeIndex"));
        assertEquals(1, i("computerTurn"));
        phone.frames(3);
        assertEquals(phone.text(2 + a("playerCharacters")[1]), ((String[]) phone.get("popupLines"))[3]);
        phone.tap(Phone.FIRE);
        result();
        assertEquals(1, a("strokes")[1]);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        assertTrue("the farther ball plays", dist(0) > dist(1));
        assertEquals(0, i("activeIndex"));
        // Both players are set to 9 strokes, so the next two strokes end the hole.
        a("strokes")[0] = 9;
        a("strokes")[1] = 9;
        stroke(90);
        stroke();
        phone.await("playPhase", 5);
        phone.await("subState", 1);
        // Each RIGHT_SOFT switches the two-player card to the other player.
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals("2-player card shows player 2", 1, i("scorecardPlayer"));
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, i("scorecardPlayer"));
        // The counts are set before the card is left, so the next hole's tee order comes from
        // them: 3 strokes beats 4.
        a("strokes")[0] = 4;
        a("strokes")[1] = 3;
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        assertEquals("fewer strokes on the last hole tees off first", 1, i("activeIndex"));
    }

    @Test
    public void cpuWithNoClearShotAnywherePlaysItsPlannedShot() throws Exception {
        boot(false);
        start(1, 1, 0, 2);
        phone.awaitAim();
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        swing(70);
        result();
        // Water everywhere: each shot that the CPU's search tries lands in it.
        int[] rows = a("terrainRuns");
        for (int r = 0; r < rows.length; r += i("runRowSize")) {
            rows[r] = 5;
            rows[r + 1] = 200;
        }
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        // The CPU still plays its stroke, so strokes[1] must rise above 0.
        assertEquals(1, i("activeIndex"));
        phone.tap(Phone.FIRE);
        result();
        assertTrue(a("strokes")[1] > 0);
    }

    /**
     * Approximate distance to the cup: the larger axis gap plus a quarter of the smaller, so gaps
     * 40 and 20 give 40 + 5 = 45.
     */
    static int dist(int p) {
        int x = Math.abs(i("holeX") - a("ballXs")[p]), y = Math.abs(i("holeY") - a("ballYs")[p]);
        return Math.max(x, y) + Math.min(x, y) / 4;
    }
}
