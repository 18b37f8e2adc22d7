/*
 * Starts each of the four JADs through MicroEmulator's headless launcher and waits, polling every
 * 100 ms for up to 10 s, until a level object is visible with art. It then checks that the mode
 * reached GameCore, destroys the MIDlet and expects the sprites cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

	// Starts each JAD as the README does, headless, until level objects show, then exits.
	@Test
	public void everyModeStartsShowsTheLevelAndReleasesOnExit() throws Exception {
		String[] jads = {"tutorial", "course", "race", "race-no-pickups"};
		// Mode 1 to 4 matches jads[mode - 1].
		for (int mode = 1; mode <= 4; mode++) {
			Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad",
					"jad/" + jads[mode - 1] + ".jad", "GameMIDlet"});
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			boolean shown = false;
			for (int wait = 0; wait < 100 && !shown; wait++) {
				Thread.sleep(100);
				Sprite[] sprites = Sprite.sprites;
				for (int i = Sprite.ACTOR_COUNT; sprites != null && i < sprites.length; i++) {
					shown |= sprites[i] != null && sprites[i].visible && sprites[i].animation != null;
				}
			}
			assertTrue(jads[mode - 1], shown);
			assertEquals(mode, GameCore.gameMode);
			// destroyApp joins the loop thread before releasing the sprites.
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			assertNull(Sprite.sprites);
		}
	}
}
