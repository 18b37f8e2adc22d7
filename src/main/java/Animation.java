/*
 * Steps through frames of one sequence by elapsed time and paints the current one with its
 * top-left corner at the given point. A sequence starts at frame 0 going forwards. A looping
 * sequence wraps at its end, and any other stays on its last frame and reports finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one sequence of frames at a time, a frame every 100 ms, looping or stopping at its end.
 */
public class Animation {
	private static final int FRAME_TIME = 100;
	private Image[][] sequences;
	private boolean loop;
	private int sequence;
	private int frame;
	private int direction = 1;
	private int timer;
	private boolean finished;

	public Animation(Image[][] sequences, boolean loop) {
		this.sequences = sequences;
		this.loop = loop;
	}

	/**
	 * Both sizes come from the first frame of sequence 0, whichever sequence is current.
	 */
	public int getWidth() {
		return sequences[0][0].getWidth();
	}

	public int getHeight() {
		return sequences[0][0].getHeight();
	}

	public void setSequence(int s) {
		sequence = s;
		setFrame(0, 1, true);
	}

	/**
	 * Clearing finished lets a stopped sequence play again. With reset false, the time already
	 * gathered toward the next frame is kept.
	 */
	public void setFrame(int f, int dir, boolean reset) {
		frame = f;
		direction = dir;
		finished = false;
		if (reset) {
			timer = 0;
		}
	}

	public void update(int ms) {
		// Whole 100 ms steps are used and the remainder kept: 250 ms from timer 0 advances two
		// frames and leaves 50.
		for (timer += ms; timer >= FRAME_TIME; timer -= FRAME_TIME) {
			int next = frame + direction;
			if (next >= 0 && next < sequences[sequence].length) {
				frame = next;
			} else if (loop) {
				frame = direction > 0 ? 0 : sequences[sequence].length - 1;
			} else {
				finished = true;
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void draw(Graphics g, int x, int y) {
		g.drawImage(sequences[sequence][frame], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void release() {
		sequences = null;
	}
}
