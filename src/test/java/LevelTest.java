import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelTest {
	private static final int CELL = 24 << 8;

	// Skipped with fire, the race is laid out forwards from its start, slot by slot.
	@Test
	public void segmentRecordsAreReadWithRepeatBytesAndMapsKeepActorsOffLongPieces() {
		GameCore game = TestDevice.race();
		boolean longPieces = false;
		for (int i = Sprite.ACTOR_COUNT; i < Sprite.sprites.length; i++) {
			Sprite s = Sprite.sprites[i];
			assertTrue(s.type >= 8 && s.type <= 25);
			if (i > Sprite.ACTOR_COUNT) {
				assertTrue(s.posX >= Sprite.sprites[i - 1].posX);
			}
			if (s.type >= 16 && s.type <= 18) {
				// every long piece of the race is three pieces
				assertEquals(3 * 22 << 8, s.sizeX);
				longPieces = true;
			}
		}
		assertTrue(longPieces);
		// column 15, row 4 is the end of a long piece
		Actor actor = Sprite.actors[5];
		for (int i = 0; i < 100; i++) {
			actor.setPosition(15 * 24, 0);
			Sprite.placeActor(actor);
			assertFalse(actor.posX == 15 * CELL && actor.posY == 4 * CELL);
		}
	}

	@Test
	public void objectsAreCentredAndPassedOnesRecycledIntoTheNextSegments() {
		GameCore game = TestDevice.game(2);
		int levelEnd = Sprite.levelEnd;
		int ahead = 0;
		for (int i = Sprite.ACTOR_COUNT; i < Sprite.sprites.length; i++) {
			ahead = Math.max(ahead, Sprite.sprites[i].posX);
		}
		TestDevice.play(game, 250, 0);
		assertTrue(Sprite.levelEnd > levelEnd);
		// passed objects' slots hold ones past all that were laid out first
		boolean recycled = false;
		for (int i = Sprite.ACTOR_COUNT; i < Sprite.sprites.length; i++) {
			Sprite s = Sprite.sprites[i];
			recycled |= s.posX > ahead;
			if (s.type < 16 || s.type > 18 && s.type < 25) {
				assertEquals(Math.max(0, CELL - s.sizeX) >> 1, s.posX % CELL);
			}
		}
		assertTrue(recycled);
	}

	@Test
	public void raceIntroPansFromTheEndAndFireLaysTheLevelForwardWithoutPickups() {
		GameCore game = TestDevice.game(4);
		int offset = Sprite.scrollOffset;
		// laid out backwards: the first slot holds an object of the level's second half
		assertTrue(Sprite.sprites[Sprite.ACTOR_COUNT].posX > Sprite.levelEnd << 7);
		TestDevice.play(game, 10, 0);
		assertTrue(Sprite.scrollOffset < offset && Sprite.scrollOffset > 0);
		assertEquals(0, Sprite.actors[0].state);
		TestDevice.play(game, 1, 16);
		assertEquals(0, Sprite.scrollOffset);
		assertEquals(1, Sprite.actors[0].state);
		assertTrue(Sprite.sprites[Sprite.ACTOR_COUNT].posX < CELL);
		for (int i = Sprite.ACTOR_COUNT; i < Sprite.sprites.length; i++) {
			Sprite s = Sprite.sprites[i];
			if (s.type == 8 || s.type == 9) {
				assertNull(s.animation);
				assertFalse(s.collidable);
			}
		}
	}

	// Each frame of a run is painted, and every kind of art shows; the body covers its shadow.
	@Test
	public void framesDrawActorsOverShadowsObjectsLongPiecesBordersAndEffects() {
		GameCore game = TestDevice.race();
		int w = game.getWidth();
		Image image = Image.createImage(w, game.getHeight());
		int[] rgb = new int[w * image.getHeight()];
		Hashtable seen = new Hashtable();
		for (int frame = 0; frame < 300; frame++) {
			// catching what is thrown at the player keeps it running
			TestDevice.play(game, 1, game.targeted[0] ? 16 : 0);
			game.paint(image.getGraphics());
			image.getRGB(rgb, 0, w, 0, 0, w, image.getHeight());
			for (int i = 0; i < rgb.length; i++) {
				seen.put(new Integer(rgb[i] & 0xFFFFFF), "");
			}
			if (frame == 0) {
				Actor player = Sprite.actors[0];
				assertEquals(0x1E3CDC, rgb[(player.screenY - 2) * w + player.screenX + 10] & 0xFFFFFF);
			}
		}
		// shadow, pickup, ball, trail, long piece 16, middle of long piece 17, both borders
		int[] art = {0x141414, 0xF0DC28, 0xFAFAFA, 0xFFFFFF, 0x28328C, 0x287864, 0x464646, 0x5A5A5A};
		for (int i = 0; i < art.length; i++) {
			assertTrue(Integer.toHexString(art[i]), seen.containsKey(new Integer(art[i])));
		}
	}
}
