/*
 * Drives the running game through the shared Phone harness that RoundTest owns, reading and
 * writing game fields by name to check one stroke from the info box to the result. quickGame boots
 * without a saved round, starts play and waits for aiming, and most tests start with it. Tests
 * then overwrite fields such as strokes, ball position or wind to set up a case, press keys, and
 * wait on playPhase, subState or gameState values. The @After method shuts down RoundTest.phone,
 * so every test must boot through RoundTest first.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** One stroke: info box, aiming, the meter, flight over terrain, putting, results; a saved round kept until confirmed. */
public class ShotTest {
    /**
     * Copy of RoundTest.phone; it must be re-read after each RoundTest.boot, as the saved-round
     * test does, or it points at the old instance.
     */
    private static Phone phone;
    @After
    public void stop() {
        RoundTest.phone.shutdown();
    }

    private static void quickGame() throws Exception {
        RoundTest.boot(false);
        phone = RoundTest.phone;
        phone.tap(Phone.FIRE);
        // A gameState 7 prompt may follow Fire; the left soft key goes on to aiming, as the
        // saved-round test also shows.
        if (i("gameState") == 7) {
            phone.tap(Phone.LEFT_SOFT);
        }
        phone.awaitAim();
        phone.frames(2);
    }

    private static int i(String f) {
        return RoundTest.i(f);
    }

    private static int[] a(String f) {
        return RoundTest.a(f);
    }

    private static String[] box() {
        return (String[]) phone.get("popupLines");
    }

    @Test
    public void infoBoxThenAimTurnsPowerClubAndLook() throws Exception {
        quickGame();
        assertEquals("Hole 1  Par 3", box()[0]);
        assertEquals("Distance 138 yds", box()[1]);
        assertEquals("Shot #1", box()[2]);
        // The box holds three lines here, so its fourth slot is empty.
        assertNull(box()[3]);
        phone.tap(Phone.FIRE);
        assertEquals(2, i("stepCounter"));
        int heading = i("aimHeading"), power = i("powerPercent"), club = i("selectedClub");
        phone.hold(Phone.LEFT, 1);
        // Only ranges are checked, because the exact turn per frame is left to the game.
        assertTrue(i("aimHeading") > 140);
        phone.hold('6', 5);
        assertTrue(i("aimHeading") > 0 && i("aimHeading") < 10);
        phone.hold(Phone.UP, 1);
        assertTrue(i("powerPercent") > power);
        // Holds '8' one frame at a time, for at most 40 frames, until the club changes.
        for (int n = 0; n < 40 && i("selectedClub") == club; n++) {
            phone.hold('8', 1);
        }
        assertEquals("power below 80 % takes the next club", club + 1, i("selectedClub"));
        // Keys '1' and '3' step the club back down and up by one.
        phone.tap('1');
        assertEquals(club, i("selectedClub"));
        phone.tap('3');
        assertEquals(club + 1, i("selectedClub"));
        // Hole 1 ends at the stroke cap; hole 2 is the long one, whose view scrolls.
        a("strokes")[0] = 9;
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        RoundTest.swing(90);
        RoundTest.result();
        // The result screen may already have been passed, so Fire is pressed only if it is still
        // showing.
        if (i("playPhase") == 4) {
            phone.tap(Phone.FIRE);
        }
        phone.await("playPhase", 5);
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        assertEquals("Hole 2  Par 4", box()[0]);
        assertEquals("Distance 330 yds", box()[1]);
        // The first aim on hole 2 lands at x = 80.
        assertEquals("the first aim falls on the fairway's centre", 80, i("aimX"));
        phone.tap(Phone.LEFT_SOFT);
        phone.await("playPhase", 2);
        int view = i("viewTop");
        phone.hold(Phone.UP, 10);
        assertTrue("Up looks toward the green", i("viewTop") < view);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitAim();
    }

    @Test
    public void meterSwingsAndWaterOrOutOfBoundsCostsAStrokeAndPutsTheBallBack() throws Exception {
        quickGame();
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        phone.await("subState", 2);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitAim();
        assertEquals("Back cancels the swing", 0, i("stepCounter"));
        phone.tap(Phone.FIRE);
        phone.hold(Phone.LEFT, 12);
        // Steers the aim to within 3 units of (35, 71), fixing y before x, with at most 40
        // one-frame holds.
        for (int n = 0, x = i("aimX"), y = i("aimY"); n < 40 && (Math.abs(x - 35) > 3 || Math.abs(y - 71) > 3);
                n++, x = i("aimX"), y = i("aimY")) {
            phone.hold(Math.abs(y - 71) > 3 ? (y < 71 ? Phone.DOWN : Phone.UP) : x > 35 ? Phone.LEFT : Phone.RIGHT, 1);
        }
        // No wind, so the ball flies toward the aim point rather than being pushed off it.
        phone.set("windSpeed", 0);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        RoundTest.swing(24);
        phone.await("playPhase", 4);
        RoundTest.result();
        int lie = a("ballLies")[0];
        assertTrue("water or, past it, out of bounds", lie == 5 || lie == 0);
        assertEquals(lie == 5 ? "Water" : "Out of bounds", box()[0]);
        assertNull(box()[1]);
        // One stroke for the shot and one penalty stroke.
        assertEquals(2, a("strokes")[0]);
        assertEquals(64, a("ballXs")[0]);
        assertEquals(112, a("ballYs")[0]);
    }

    @Test
    public void puttOnTheZoomedGreenDropsAndShortPuttIsGiven() throws Exception {
        quickGame();
        // Moving the ball, then leaving and re-entering aiming, makes the game read the new lie,
        // which is green (3) with zoom 8.
        a("ballXs")[0] = 64;
        a("ballYs")[0] = 30;
        phone.tap(Phone.LEFT_SOFT);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitAim();
        assertEquals(3, a("ballLies")[0]);
        assertEquals(8, i("zoomScale"));
        phone.tap(Phone.FIRE);
        int y = i("aimY");
        phone.hold(Phone.DOWN, 1);
        assertTrue(i("aimY") > y);
        phone.hold(Phone.UP, 1);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        RoundTest.swing(95);
        RoundTest.until(() -> i("playPhase") == 4 && i("subState") == 3);
        assertEquals(3, a("ballLies")[0]);
        // Two units from the hole is close enough for the putt to be given.
        a("ballXs")[0] = i("holeX") + 2;
        a("ballYs")[0] = i("holeY");
        phone.awaitAim();
        assertEquals(1, i("gimme"));
        phone.tap(Phone.FIRE);
        RoundTest.result();
        assertEquals(6, a("ballLies")[0]);
        assertEquals("In the hole!", box()[0]);
        // The doubled spaces are part of the expected text.
        assertEquals("  Par  3", box()[1]);
        assertEquals("Strokes:  " + a("strokes")[0], box()[2]);
    }

    @Test
    public void resultShowsLieAndDistanceAndTenStrokesEndTheHole() throws Exception {
        quickGame();
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        phone.await("playPhase", 3);
        RoundTest.swing(70);
        RoundTest.result();
        assertEquals(2, a("ballLies")[0]);
        assertEquals("Fairway", box()[0]);
        // Unlike the info box, this text has no space before "yds".
        assertTrue(box()[1], box()[1].matches("Distance \\d+yds"));
        phone.tap(Phone.FIRE);
        phone.awaitAim();
        // A shot as far across as up starts a flight of steps like any other.
        phone.set("destX", a("ballXs")[0] + 40);
        phone.set("destY", a("ballYs")[0] - 40);
        // Calls stepBall directly on a move 40 across and 40 up.
        phone.call("stepBall", true);
        assertTrue(i("stepsLeft") > 0);
        a("strokes")[0] = 9;
        RoundTest.stroke(90);
        phone.await("playPhase", 5);
        assertEquals(10, a("strokes")[0]);
    }

    @Test
    public void savedRoundIsReplacedOnlyAfterConfirmAndHolesAreRemembered() throws Exception {
        RoundTest.boot(false);
        phone = RoundTest.phone;
        RoundTest.start(1, 0, 0, 2);
        RoundTest.stroke(90);
        phone.shutdown();
        RoundTest.boot(true);
        phone = RoundTest.phone;
        assertEquals(4, i("holesPerRound"));
        phone.tap(Phone.FIRE);
        phone.await("gameState", 7);
        // Right soft here leads to menu (3, 0), and the stored save bytes must still start with
        // 95.
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 0);
        assertEquals(95, ((byte[]) phone.get("saveData"))[0]);
        phone.tap(Phone.FIRE);
        phone.await("gameState", 7);
        // Left soft starts afresh: no strokes yet, and the 4-hole setting from before the restart
        // is kept.
        phone.tap(Phone.LEFT_SOFT);
        phone.awaitAim();
        assertEquals(0, a("strokes")[0]);
        assertEquals(4, i("holesPerRound"));
    }
}
