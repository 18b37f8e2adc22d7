import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and its loop: loads the level through Sprite, plays the race intro, then runs,
 * scrolls and draws the level. Shared helpers and the tutorial's state are static.
 */
public class GameCore extends Canvas implements Runnable {
	private static final int FRAME_TIME = 40;
	private static final int STEP_TIME = 3000;
	private static final int[] COURSE_SEGMENTS = {100, 101, 102, 103, 104, 105, 106, 107};
	private static final int[] COURSE_MAPS = {110, 111, 112, 113, 114, 115, 116, 117};
	private static final int[] RACE_SEGMENTS = {120};
	private static final int[] RACE_MAPS = {121};
	public static int gameMode;
	// Outside mode 1 the step is -1, so it never equals lockedStep.
	public static int tutorialStep = -1;
	public static boolean[] tutorialDone = new boolean[8];
	// The step of each gated segment (1, 4 and 6), -1 for the others.
	public static int[] segmentSteps = {-1, 3, -1, -1, 4, -1, 5, -1};
	public static int[] stepSegments = {0, 0, 0, 1, 4, 6, 7};
	public static int lockedStep = 5;
	public static int baseRow = 24 * 768;
	private static Random random = new Random();
	// effects: a small pool of world positions, each shown while its time lasts
	private static int[] effectX = new int[16];
	private static int[] effectY = new int[16];
	private static int[] effectZ = new int[16];
	private static int[] effectKind = new int[16];
	private static int[] effectTime = new int[16];
	private static int nextEffect;
	public int viewWidth;
	public int viewSize;
	public int scrollX;
	public int scrollY;
	public int keys;
	public boolean[] targeted = new boolean[2];
	public int resultState;
	public int playerSide;
	public volatile boolean running = true;
	private int camX;
	private boolean intro;
	private int stepTime;

	public GameCore(int side) {
		playerSide = side;
		viewWidth = getWidth();
		viewSize = viewWidth;
		tutorialStep = gameMode == 1 ? 0 : -1;
		tutorialDone = new boolean[8];
	}

	public static int random(int n) {
		return random.nextInt(n);
	}

	// Square root with 8 fraction bits.
	public static int sqrt(int n) {
		return (int) (Math.sqrt(n) * 256);
	}

	public static int scale(int v, int max, int range) {
		return v * range / max;
	}

	public static short readShort(byte hi, byte lo) {
		return (short) ((hi << 8) | (lo & 0xFF));
	}

	// Kind 0 is a flying object's trail, kind 4 its impact.
	public static void spawnEffect(int kind, int x, int y, int z) {
		effectX[nextEffect] = x;
		effectY[nextEffect] = y;
		effectZ[nextEffect] = z;
		effectKind[nextEffect] = kind;
		effectTime[nextEffect] = kind == 4 ? 400 : 150;
		nextEffect = (nextEffect + 1) % effectTime.length;
	}

	public void load() {
		// the course opens at once, the race with the intro
		boolean course = gameMode == 1 || gameMode == 2;
		int[] segments = course ? COURSE_SEGMENTS : RACE_SEGMENTS;
		int[] maps = course ? COURSE_MAPS : RACE_MAPS;
		for (int phase = 0; phase < 4; phase++) {
			Sprite.init(this, phase);
		}
		for (int phase = 0; phase < 9; phase++) {
			Sprite.loadPlacementMaps(maps, phase);
		}
		for (int phase = 0; phase < 10; phase++) {
			Sprite.loadSegments(segments, phase);
		}
		for (int phase = 0; phase < 8; phase++) {
			Sprite.setup(phase);
		}
		Sprite.hideActors();
		intro = !course;
		if (course) {
			Sprite.startActors(true);
		}
	}

	public void run() {
		load();
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			frame((int) Math.min(now - last, 100));
			last = now;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// One frame after dt ms: the intro until it ends, then play. The camera never goes back in play.
	public void frame(int dt) {
		if (intro) {
			intro = !Sprite.scrollIntro(dt, (keys & 16) != 0);
			camX = Sprite.scrollOffset;
			if (!intro) {
				Sprite.startActors(true);
			}
		} else {
			Sprite.updateAll(dt);
			tutorial(dt);
			if (Sprite.actors[0].state == 2 || Sprite.actors[0].state == 3) {
				resultState = 2;
			}
			camX = Math.max(camX, Sprite.actors[0].posX + (Sprite.viewRange >> 1));
		}
		for (int i = 0; i < effectTime.length; i++) {
			effectTime[i] -= dt;
		}
		scrollX = Sprite.toScreenX(camX, baseRow) - viewSize;
		scrollY = Sprite.toScreenY(camX, baseRow) - (getHeight() >> 1);
		Sprite.sortVisible(scrollX, scrollY);
	}

	// A step of a gated segment ends with its lesson, any other after 3 s of play.
	private void tutorial(int dt) {
		if (tutorialStep < 0) {
			return;
		}
		stepTime += dt;
		int segment = stepSegments[tutorialStep];
		if (segmentSteps[segment] == tutorialStep ? tutorialDone[segment] : stepTime >= STEP_TIME) {
			if (tutorialStep == 0) {
				Sprite.controlledActor = 0;
			}
			tutorialStep = tutorialStep + 1 < stepSegments.length ? tutorialStep + 1 : -1;
			stepTime = 0;
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0x6090C0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (Sprite.sprites == null) {
			return;
		}
		Sprite.drawAll(g);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < effectTime.length; i++) {
			if (effectTime[i] > 0) {
				int r = effectKind[i] == 4 ? 6 : 2;
				g.fillArc(Sprite.toScreenX(effectX[i], effectY[i]) - scrollX - r,
						Sprite.toScreenY(effectX[i], effectY[i]) - (effectZ[i] >> 8) - scrollY - r,
						r * 2, r * 2, 0, 360);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		keys |= keyBit(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keys &= ~keyBit(keyCode);
	}

	private int keyBit(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case FIRE:
			return 16;
		default:
			return 0;
		}
	}
}
