/*
 * Drives races and the tutorial at 40 ms frames through TestDevice, checking how Actor moves,
 * acts, meets objects and balls, finishes, goes down and keeps the sprite chain ordered. Each test
 * starts from a freshly loaded game, since Sprite and GameCore keep their state in statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActorTest {
	/**
	 * A row in fixed point with 8 fraction bits, 6144, as in Actor.
	 */
	private static final int ROW = 24 << 8;

	// Runs until actor 2 has thrown a ball at the player, and returns the ball.
	private static Sprite throwAtPlayer(GameCore game) {
		// Only actor 2 throws at the player, since meet aims at actors[2 - index].
		while (Actor.focused == null || Actor.focused.state != 5 || Actor.focused.owner != Sprite.actors[0]) {
			TestDevice.play(game, 1, 0);
		}
		return Actor.focused;
	}

	@Test
	public void upAndDownMoveWholeRowsOnTheGroundAndFireStartsTheAction() {
		GameCore game = TestDevice.race();
		Actor player = Sprite.actors[0];
		// A row is 6144 and rows move at 1280 per 40 ms frame, so five frames finish a move.
		TestDevice.play(game, 1, 2);
		TestDevice.play(game, 4, 0);
		assertEquals(4 * ROW, player.posY);
		// Fire from running starts the action, which always catches.
		TestDevice.play(game, 1, 16);
		assertEquals(7, player.state);
		assertTrue(player.catching);
		// With up held, posZ rises on the arc t * (600 - t) / 15, e.g. 3840 at 120 ms, while the
		// row stays.
		TestDevice.play(game, 2, 1);
		assertTrue(player.posZ > 0);
		assertEquals(4 * ROW, player.posY);
		// These frames pass the 600 ms action, so the player runs again with the timer at -1.
		TestDevice.play(game, 15, 0);
		assertEquals(1, player.state);
		assertEquals(-1, player.actionTimer);
		// At lockedStep, up does not move the player.
		GameCore.tutorialStep = GameCore.lockedStep;
		TestDevice.play(game, 5, 1);
		assertEquals(4 * ROW, player.posY);
	}

	// The tutorial runs on row 2, where segment 1 holds hazards and breakables.
	@Test
	public void pickupsAreTakenHazardsSpringAndBreakablesBreak() {
		// Mode 1 is the tutorial: 300 frames are 12 s.
		GameCore game = TestDevice.game(1);
		boolean sprung = false;
		boolean broken = false;
		for (int frame = 0; frame < 300; frame++) {
			TestDevice.play(game, 1, 0);
			for (int i = Sprite.ACTOR_COUNT; i < Sprite.sprites.length; i++) {
				Sprite s = Sprite.sprites[i];
				sprung |= s.type == 21 && s.state > 0;
				broken |= s.type == 22 && s.state == 3 && !s.collidable;
			}
		}
		assertTrue(sprung && broken);
		// Each pickup met adds one to value.
		assertTrue(Sprite.actors[0].value >= 4);
	}

	@Test
	public void aThrownBallHitsBouncesOffTheActionOrSendsActor1ToState4() {
		GameCore game = TestDevice.race();
		Actor player = Sprite.actors[0];
		Sprite ball = throwAtPlayer(game);
		while (ball.state == 5) {
			TestDevice.play(game, 1, 0);
		}
		// Subtraction binds before the shift, so this is 120 << 8: one hit takes 60 of 180.
		assertEquals(180 - 60 << 8, player.health);
		assertEquals(6, player.state);
		assertEquals(1, player.hitType);

		ball = throwAtPlayer(game);
		// Fire is held only once the player is targeted, so the action meets the ball, which
		// bounces into state 6 with health unchanged.
		while (!game.targeted[0]) {
			TestDevice.play(game, 1, 0);
		}
		while (ball.state == 5) {
			TestDevice.play(game, 1, 16);
		}
		assertEquals(6, ball.state);
		assertEquals(180 - 60 << 8, player.health);

		ball = throwAtPlayer(game);
		// State 2 leaves the player inactive, and the test expects actor 1 in state 4.
		player.setState(2);
		while (ball.state == 5) {
			TestDevice.play(game, 1, 0);
		}
		assertEquals(4, Sprite.actors[1].state);
	}

	@Test
	public void theFinishLineStopsThePlayerAndThreeHitsPutItDown() {
		GameCore game = TestDevice.race();
		Actor player = Sprite.actors[0];
		while (player.state != 2) {
			TestDevice.play(game, 1, game.targeted[0] ? 16 : 0);
		}
		assertEquals(2, game.resultState);
		assertTrue(player.posX >= Sprite.finishLine.posX);
		int x = player.posX;
		int y = player.posY;
		// Act returns early for an inactive actor, so keys change nothing.
		TestDevice.play(game, 10, 1 | 16);
		assertEquals(x, player.posX);
		assertEquals(y, player.posY);
		assertEquals(2, player.state);

		game = TestDevice.race();
		player = Sprite.actors[0];
		// Three hits bring health to 0, and the hit then ends in state 3 instead of 1.
		while (player.state != 3) {
			TestDevice.play(game, 1, 0);
		}
		assertEquals(0, player.health);
		assertEquals(2, game.resultState);
	}

	// Actor 5 runs against x; from the tail of the chain it is moved back before those it passed.
	@Test
	public void anActorRunningBackFromTheTailKeepsTheChainWholeAndInOrder() {
		GameCore game = TestDevice.race();
		Actor runner = Sprite.actors[5];
		// Kept inactive far ahead, actor 5 sorts to the tail.
		runner.active = false;
		runner.setPosition(100000, 0);
		TestDevice.play(game, 1, 0);
		assertEquals(-1, runner.next);
		runner.active = true;
		runner.setPosition(24, 0);
		TestDevice.play(game, 1, 0);
		// The one slot no sprite points to is the head.
		boolean[] linked = new boolean[Sprite.sprites.length];
		for (int i = 0; i < linked.length; i++) {
			if (Sprite.sprites[i].next != -1) {
				linked[Sprite.sprites[i].next] = true;
			}
		}
		int head = 0;
		while (linked[head]) {
			head++;
		}
		int count = 1;
		Sprite before = null;
		// A count equal to the slot count shows no sprite was dropped from the chain.
		for (Sprite s = Sprite.sprites[head]; s.next != -1; s = Sprite.sprites[s.next]) {
			count++;
			if (s == runner) {
				assertTrue(before.posX <= runner.posX && runner.posX <= Sprite.sprites[s.next].posX);
			}
			before = s;
		}
		assertEquals(Sprite.sprites.length, count);
	}
}
