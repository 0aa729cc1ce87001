/*
 * Checks the canvas's tables after an English boot, read by reflection. The first test requires
 * non-empty texts in each of the five languages for every menu row, for a fixed list of drawn
 * texts and for soft key texts 70 to 80. The second test loads the first two holes of both courses
 * and checks block count, terrain under tee and cup, and par. @Before gives each test a fresh
 * Phone, and @After shuts it down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourcesTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = Phone.inEnglish(false);
    }

    @After
    public void stop() {
        phone.shutdown();
    }

    @Test
    public void everyLanguageHasEveryLabelThatAShownMenuDraws() {
        // Menu mode's rows are itemTextIds entries from menuItemBase[mode], menuItemCounts[mode]
        // long; a base of 10 with 4 rows checks entries 10 to 13, and negative entries, which have
        // no text, are skipped.
        String[][] strings = (String[][]) phone.get("localizedStrings");
        int[] keyMap = (int[]) phone.get("itemTextIds");
        int[] firstRow = (int[]) phone.get("menuItemBase");
        int[] rows = (int[]) phone.get("menuItemCounts");
        String[] names = (String[]) phone.get("languageNames");
        for (int lang = 0; lang < 5; lang++) {
            assertTrue("language name " + lang, names[lang].length() > 0);
            for (int mode = 0; mode < 9; mode++) {
                // the main menu's count is one short here when More games is off; it is on in App.jad
                for (int row = 0; row < rows[mode]; row++) {
                    int text = keyMap[firstRow[mode] + row];
                    if (text >= 0) {
                        assertTrue("language " + lang + " menu " + mode + " row " + row, strings[lang][text].length() > 0);
                    }
                }
            }
            int[] drawn = { 2, 3, 4, 5, 10, 11, 12, 13, 15, 22, 23, 25, 27, 29, 37, 38, 39, 63, 64, 65, 66, 67 };
            for (int text : drawn) {
                assertTrue("language " + lang + " text " + text, strings[lang][text].length() > 0);
            }
            // Slots 0 to 10 map to texts 70 to 80, eleven in all.
            for (int slot = 0; slot <= 10; slot++) {
                assertTrue("language " + lang + " soft key " + slot, strings[lang][70 + slot].length() > 0);
            }
        }
    }

    @Test
    public void theShortAndTheLongHoleOfEachCourseHaveTheirTeeOnTeeAndTheirCupOnTheGreen() {
        for (int course = 0; course < 2; course++) {
            for (int hole = 0; hole < 2; hole++) {
                String name = "course " + course + " hole " + (hole + 1);
                // The course and hole are set before prepareHole(0) is called directly, so the
                // hole loads without any play.
                phone.set("courseIndex", course);
                phone.set("currentHole", hole);
                phone.call("prepareHole", 0);
                // Hole index 0 must have 4 blocks and index 1 must have 8.
                assertEquals(name + " blocks", hole == 0 ? 4 : 8, phone.getInt("courseBlocks"));
                int teeX = ((Number) phone.get("teeX")).intValue();
                int teeY = ((Number) phone.get("teeY")).intValue();
                int cupX = phone.getInt("holeX");
                int cupY = phone.getInt("holeY");
                // lookupTerrain with 0 as its third argument must return 7 under the tee and 3
                // under the cup.
                assertEquals(name + " tee", 7, phone.call("lookupTerrain", teeX, teeY, 0));
                assertEquals(name + " cup", 3, phone.call("lookupTerrain", cupX, cupY, 0));
                // holePars is indexed by hole, so par 3 then par 4.
                assertEquals(name + " par", hole + 3, ((byte[]) phone.get("holePars"))[hole]);
            }
        }
    }
}
