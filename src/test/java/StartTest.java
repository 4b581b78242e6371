/*
 * Checks that start-up reaches the title menu with the cursor on the first entry and that DOWN
 * moves it to the second.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLogoAndTitleMenu() throws Exception {
        Phone phone = Phone.start().toTitle();
        assertEquals(0, ((Number) phone.get("menuCursor")).intValue());
        phone.press(Phone.DOWN);
        assertEquals(1, ((Number) phone.get("menuCursor")).intValue());
    }
}
