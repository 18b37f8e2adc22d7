/*
 * Plays the tutorial until step 3, answers the gate with fire, then records each width by which
 * levelEnd grows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {

	// Segment widths in pixels: 0 is 576, 1 is 288, 2 is 384 and 3 is 336; 1 is gated on fire.
	@Test
	public void aGatedSegmentIsLaidOutOnceMoreThenWaitsForItsStepAndLesson() {
		GameCore game = TestDevice.game(1);
		assertEquals(-1, Sprite.controlledActor);
		while (GameCore.tutorialStep < 3) {
			TestDevice.play(game, 1, 0);
		}
		assertEquals(0, Sprite.controlledActor);
		// Segment 0, then the gated segment 1 twice: 576 + 288 + 288.
		assertEquals(576 + 288 + 288, Sprite.levelEnd);
		TestDevice.play(game, 1, 16);
		assertEquals(4, GameCore.tutorialStep);
		StringBuffer widths = new StringBuffer();
		for (int frame = 0, end = Sprite.levelEnd; frame < 200; frame++, end = Sprite.levelEnd) {
			TestDevice.play(game, 1, 0);
			if (Sprite.levelEnd != end) {
				widths.append(' ').append(Sprite.levelEnd - end);
			}
		}
		// After the gate, segments 2 and 3 follow.
		assertTrue(widths.toString(), widths.toString().indexOf(" 384 336") >= 0);
	}
}
