import javax.microedition.lcdui.Graphics;

/**
 * A runner in slots 0..5. States: 1 running, 7 the action (a short jump that catches), 6 hit,
 * 2 finished, 3 down; any other is only stored. Actors 4 and 5 run against x, the rest along it.
 */
public class Actor extends Sprite {
	private static final int SHADOW = 131300;
	// fixed point per ms: about 94 pixels a second, and a row in 200 ms
	private static final int SPEED = 24;
	private static final int ROW_SPEED = 32;
	private static final int ROW = 24 << 8;
	private static final int ACTION_TIME = 600;
	private static final int HIT_TIME = 500;
	public static Sprite focused;
	public static Animation shadow;
	public boolean active;
	public boolean catching;
	public int actionTimer = -1;
	public int health = 180 << 8;
	public int peakHealth = 180 << 8;
	public byte hitType;
	// the row being moved to, -1 until the first act
	private int targetY = -1;

	public Actor(int type, int side, int index, boolean hue, boolean atk) {
		super(type, side, index);
		if (shadow == null) {
			shadow = new Animation(ResourceLoader.load(SHADOW, true), true);
		}
		// actor 1 is built before the shared body is loaded, and never runs or shows
		if (index != 1) {
			animation = actorAnimations[index == 0 ? 0 : 1];
			screenWidth = animation.getWidth();
		}
	}

	protected void setState(int s) {
		// the action starts only from running
		if (s == 7 && state != 1) {
			return;
		}
		state = s;
		if (s == 1 || s == 2 || s == 3) {
			active = s == 1;
			actionTimer = -1;
			catching = false;
			posZ = 0;
		} else if (s == 6 || s == 7) {
			actionTimer = 0;
			catching = s == 7;
		}
	}

	public void act(int delta, int move) {
		animation.update(delta);
		// not yet started, as actors 4 and 5 in the intro: only animate
		if (!active) {
			return;
		}
		if (actionTimer != -1) {
			actionTimer += delta;
			if (state == 7) {
				posZ = Math.max(0, actionTimer * (ACTION_TIME - actionTimer) / 15);
			}
			if (actionTimer >= (state == 7 ? ACTION_TIME : HIT_TIME)) {
				setState(state == 7 || health > 0 ? 1 : 3);
				if (state == 3) {
					return;
				}
			}
		}
		if (state != 6) {
			posX += (index < 4 ? SPEED : -SPEED) * delta;
			if (index < 4 && finishLine != null && posX >= finishLine.posX) {
				setState(2);
			}
		}
		// a move starts a whole row, finished before the next one
		if (targetY < 0 || posY == targetY) {
			targetY = posY;
			if (move != 0 && posY + move * ROW >= 0 && posY + move * ROW <= 5 * ROW) {
				targetY += move * ROW;
				if (GameCore.gameMode == 1 && GameCore.tutorialStep == GameCore.segmentSteps[4]) {
					GameCore.tutorialDone[4] = true;
				}
			}
		}
		posY = posY < targetY ? Math.min(posY + ROW_SPEED * delta, targetY)
				: Math.max(posY - ROW_SPEED * delta, targetY);
		if (index < 4) {
			sortForward(this);
		} else {
			for (Sprite p; (p = before(this)) != null && p.posX > posX;) {
				moveBefore(this, p);
			}
		}
		findCollisions(this);
		for (int i = 0; i < collisions.length && collisions[i] != -1; i++) {
			meet(sprites[collisions[i]]);
		}
	}

	// Sprite keeps prev to itself, so the one before s is the one whose next it is.
	private static Sprite before(Sprite s) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null && sprites[i].next == s.index) {
				return sprites[i];
			}
		}
		return null;
	}

	private void meet(Sprite o) {
		if (o.type == 8 || o.type == 9) {
			value++;
			recycle(o);
		} else if ((o.type == 10 || o.type == 11) && o.state == 0 && (index == 0 || index == 2)
				&& (focused == null || focused.state != 5) && actors[2 - index].active) {
			// thrown at the other one, which, when it is actor 2, decides now whether it catches
			o.owner = actors[2 - index];
			o.setState(5);
			focused = o;
			if (index == 0) {
				o.owner.catching = GameCore.random(2) == 0;
			}
		} else if (o.type == 21 && o.state == 0) {
			o.setState(1);
		} else if (o.type == 22 && o.state == 0) {
			o.setState(3);
		}
	}

	// Actors move in act; Sprite.tick is for level objects.
	protected void tick(int delta) {
	}

	// The body stands on its projected point.
	protected void draw(Graphics g) {
		animation.draw(g, screenX, screenY - animation.getHeight());
	}

	// The shadow on the ground, drawn under every object.
	public void drawBody(Graphics g) {
		shadow.setSequence(0);
		shadow.draw(g, screenX - 2, screenY + (posZ >> 8) - (shadow.getHeight() >> 1));
	}
}
