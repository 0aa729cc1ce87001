/*
 * Drives the menus through Phone key taps and checks the canvas's fields by reflection. Each test
 * boots a fresh Phone, moves with tap or move, and waits with await, awaitMenu or awaitDialog. It
 * then asserts on selectedRow, gameState, menuId and the texts that getText returns. Tests that
 * check saved choices shut the phone down and boot again with keepStore true, so the second run
 * reuses the first run's record store. The phone field is shared with the @After hook, which shuts
 * down whichever phone the test left running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The menu jobs played through the canvas's keys: picker, main menu, options, help, about, more games, exit. */
public class MenuTest {
    private Phone phone;

    /**
     * Runs after every test, so each test must leave phone assigned; if the Phone constructor
     * threw, phone is null here and this throws too.
     */
    @After
    public void stop() {
        phone.shutdown();
    }

    private static Map<String, String> locale(String value) {
        // A one-entry override map; Phone's constructor drops App.jad's own Force-Locale line and
        // appends this value instead.
        return Collections.singletonMap("Force-Locale", value);
    }

    /** Boots to the main menu with the given Force-Locale. */
    private void boot(String locale, boolean keepStore) throws Exception {
        phone = new Phone(locale(locale), keepStore);
        // Boot is done only once gameState is 3 with menuId 0, the main menu.
        phone.awaitMenu(3, 0);
    }

    /** One menu step: the key, then the row it should land on. */
    private void move(int key, int row) {
        // A tap already gives the loop three frames; await then polls up to 300 more, and a wrong
        // row fails with the actual row in the message.
        phone.tap(key);
        phone.await("selectedRow", row);
    }

    private void awaitDialog(String text) {
        // Dialogs use state 7, but the body text can arrive after the state changes, so the loop
        // polls up to 100 more frames; the assertion message is the body found.
        phone.await("gameState", 7);
        for (int i = 0; i < 100 && !body().contains(text); i++) {
            phone.frames(1);
        }
        assertTrue(body(), body().contains(text));
    }

    /** The dialog's text with its line breaks as spaces. */
    private String body() {
        // String.valueOf turns a null bodyText into "null" instead of throwing.
        return String.valueOf(phone.get("bodyText")).replace('\n', ' ');
    }

    @Test
    public void pickerWrapsSavesTheChoiceAndIsNotAskedAgain() throws Exception {
        // No overrides and a fresh store, so the test expects the picker, state 100, at start.
        phone = new Phone(Collections.<String, String>emptyMap(), false);
        phone.await("gameState", 100);
        // UP from row 0 wraps to row 4, and DOWN from row 4 wraps back to 0.
        phone.tap(Phone.UP);
        assertEquals(4, phone.getInt("selectedRow"));
        phone.tap(Phone.DOWN);
        assertEquals(0, phone.getInt("selectedRow"));
        // Three DOWN taps reach row 3, which FIRE picks; text 42 must then read in that language.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(3, 0);
        assertEquals("Schnelles Spiel", phone.text(42));
        phone.shutdown();
        // Force-Locale "menu" with the kept store must skip the picker and restore languageIndex
        // 3, the row picked above.
        boot("menu", true);
        assertEquals(3, phone.getInt("languageIndex"));
    }

    @Test
    public void unknownLocaleAsksAndTheLeftSoftKeyPicks() throws Exception {
        // The test expects pt-BR to bring up the picker; one DOWN goes to row 1, and LEFT_SOFT
        // confirms as FIRE would.
        phone = new Phone(locale("pt-BR"), false);
        phone.await("gameState", 100);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.LEFT_SOFT);
        phone.awaitMenu(3, 0);
        assertEquals("Partie rapide", phone.text(42));
    }

    @Test
    public void mainMenuWrapsAndExitAsksBeforeQuitting() throws Exception {
        boot("en", false);
        // UP from row 0 wraps to 7; '8' moves down and wraps to 0; '2' moves up and wraps to 7.
        move(Phone.UP, 7);
        move('8', 0);
        move('2', 7);
        move(Phone.DOWN, 0);
        // RIGHT_SOFT on the main menu first asks with text 25; RIGHT_SOFT in that dialog goes back
        // to the menu without quitting.
        phone.tap(Phone.RIGHT_SOFT);
        awaitDialog(phone.text(25));
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 0);
        phone.tap(Phone.RIGHT_SOFT);
        awaitDialog(phone.text(25));
        // The MIDlet's private canvas field is read by reflection; after LEFT_SOFT confirms, the
        // loop waits up to 100 frames for it to become null, and midlet() must then return another
        // object.
        Object app = phone.midlet();
        Field canvas = app.getClass().getDeclaredField("canvas");
        canvas.setAccessible(true);
        phone.tap(Phone.LEFT_SOFT);
        for (int i = 0; i < 100 && canvas.get(app) != null; i++) {
            phone.frames(1);
        }
        assertNull(canvas.get(app));
        assertTrue(phone.midlet() != app);
    }

    @Test
    public void optionsAreSavedAndKeptAfterARestart() throws Exception {
        // System.out is captured with autoflush so the game's printed vibration line can be
        // checked; finally restores it even if an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            boot("en", false);
            move(Phone.DOWN, 1);
            move(Phone.DOWN, 2);
            move(Phone.DOWN, 3);
            move(Phone.DOWN, 4);
            // FIRE on row 4 opens menu 4 on screen 3.
            phone.tap(Phone.FIRE);
            phone.awaitMenu(3, 4);
            phone.tap(Phone.FIRE);
            // Row 0 switches musicOn to 0; row 1 switches vibrationOn to 0, and LEFT_SOFT switches
            // it back to 1, which must print the 50 ms line.
            phone.await("musicOn", 0);
            move(Phone.DOWN, 1);
            phone.tap(Phone.FIRE);
            phone.await("vibrationOn", 0);
            phone.tap(Phone.LEFT_SOFT);
            phone.await("vibrationOn", 1);
            assertTrue(printed.toString().contains("Vibration: 50 ms"));
            move(Phone.DOWN, 2);
            // Each FIRE on row 2 steps languageIndex by one and wraps from 4 to 0, so six presses
            // from 0 end on 1.
            for (int lang : new int[] {1, 2, 3, 4, 0, 1}) {
                phone.tap(Phone.FIRE);
                phone.await("languageIndex", lang);
            }
            assertEquals("Musique", phone.text(55).trim());
        } finally {
            System.setOut(out);
        }
        phone.shutdown();
        // Force-Locale is en again, yet music off, vibration on and language 1 must come back from
        // the kept store.
        boot("en", true);
        assertEquals(0, phone.getInt("musicOn"));
        assertEquals(1, phone.getInt("vibrationOn"));
        assertEquals(1, phone.getInt("languageIndex"));
    }

    @Test
    public void helpTopicsOpenScrollCloseAndBackReturnsToTheCallingMenu() throws Exception {
        // Three UP taps from row 0 reach row 5, where LEFT_SOFT opens menu 5 as FIRE would.
        boot("en", false);
        move(Phone.UP, 7);
        move(Phone.UP, 6);
        move(Phone.UP, 5);
        phone.tap(Phone.LEFT_SOFT);
        phone.awaitMenu(3, 5);
        move(Phone.DOWN, 1);
        phone.tap(Phone.FIRE);
        awaitDialog("Get the ball into the cup");
        // The shipped texts fit the box (10 of 13 lines at most), so the text is made a line taller.
        // A scroll key is read while it is held down, one line a press.
        int line = phone.getInt("lineHeight");
        // Setting maxScroll to one lineHeight leaves exactly one line to scroll.
        phone.set("maxScroll", line);
        // DOWN moves one line; '8' cannot pass maxScroll; '2' brings the scroll back to 0.
        phone.hold(Phone.DOWN, 3);
        assertEquals(line, phone.getInt("dialogScroll"));
        phone.hold('8', 3);
        assertEquals(line, phone.getInt("dialogScroll"));
        phone.hold('2', 3);
        assertEquals(0, phone.getInt("dialogScroll"));
        // After the topic closes, screen 3 stays, and the selection is back on row 0 rather than
        // row 1.
        phone.tap(Phone.FIRE);
        phone.awaitMenu(3, 5);
        phone.frames(5);
        assertEquals(3, phone.getInt("gameState"));
        assertEquals(0, phone.getInt("selectedRow"));
        phone.tap(Phone.FIRE);
        awaitDialog("Left/Right or 4/6: aim.");
        // RIGHT_SOFT closes a topic just as FIRE does.
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 5);
        move(Phone.UP, 2);
        phone.tap(Phone.LEFT_SOFT);
        awaitDialog("Stroke play: every stroke counts");
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 5);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 0);
        // Row 0 starts play on screen 6; RIGHT_SOFT opens menu 6 on screen 8, and help opened from
        // there returns to menu 6 instead of the main menu.
        phone.tap(Phone.FIRE);
        phone.await("gameState", 6);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(8, 6);
        move(Phone.UP, 4);
        move(Phone.UP, 3);
        phone.tap(Phone.FIRE);
        phone.awaitMenu(8, 5);
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(8, 6);
    }

    @Test
    public void moreGamesAndAboutOpenAndClose() throws Exception {
        Map<String, String> jad = new HashMap<String, String>(locale("en"));
        // The version is added to the JAD so the about dialog can be checked for it.
        jad.put("MIDlet-Version", "4.5.6");
        phone = new Phone(jad, false);
        phone.awaitMenu(3, 0);
        move(Phone.UP, 7);
        phone.tap(Phone.FIRE);
        // Row 7 opens a dialog with text 67, which FIRE closes.
        awaitDialog(phone.text(67));
        phone.tap(Phone.FIRE);
        phone.awaitMenu(3, 0);
        move(Phone.UP, 7);
        move(Phone.UP, 6);
        phone.tap(Phone.FIRE);
        awaitDialog("Version 4.5.6");
        phone.tap(Phone.RIGHT_SOFT);
        phone.awaitMenu(3, 0);
    }
}
