import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Cuts sprite frames out of "/<id>.png". The flag every caller passes has no use here.
 */
public class ResourceLoader {

	/**
	 * The descriptor "/<id>" is [frame count, sequence count], then each sequence's length and
	 * frame numbers, one byte each. The frames stand side by side in the image, equally wide.
	 */
	public static Image[][] load(int id, boolean cached) {
		byte[] d = Assets.loadBytes(id);
		Image strip = image(id);
		int w = strip.getWidth() / d[0];
		Image[] frames = new Image[d[0]];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Image.createImage(strip, i * w, 0, w, strip.getHeight(), 0);
		}
		Image[][] sequences = new Image[d[1]][];
		for (int s = 0, off = 2; s < sequences.length; s++) {
			sequences[s] = new Image[d[off++]];
			for (int i = 0; i < sequences[s].length; i++) {
				sequences[s][i] = frames[d[off++]];
			}
		}
		return sequences;
	}

	// One sequence, one frame per image.
	public static Image[][] loadFrames(int[] ids, boolean cached) {
		Image[] frames = new Image[ids.length];
		for (int i = 0; i < ids.length; i++) {
			frames[i] = image(ids[i]);
		}
		return new Image[][]{frames};
	}

	private static Image image(int id) {
		try {
			return Image.createImage("/" + id + ".png");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
