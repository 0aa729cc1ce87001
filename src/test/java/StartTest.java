/*
 * Starts the game with an empty property map and checks that it moves through gameState 1 and 2 to
 * 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    @After
    public void stop() {
        phone.shutdown();
    }

    @Test
    public void startsThroughSplashAndLoadingToTheLanguagePicker() throws Exception {
        phone = new Phone(Collections.<String, String>emptyMap(), false);
        assertEquals("GameCanvas", phone.canvas().getClass().getName());
        phone.await("gameState", 1);
        phone.await("gameState", 2);
        phone.await("gameState", 100);
        // No language is picked yet (-1), but the list of language names is already loaded.
        assertEquals(-1, phone.getInt("pickedLanguage"));
        assertNotNull(phone.get("languageNames"));
    }
}
