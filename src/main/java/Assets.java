import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw resources: level data and sprite descriptors are stored as "/<id>" in the jar.
 */
public class Assets {

	public static byte[] loadBytes(int id) {
		InputStream in = Assets.class.getResourceAsStream("/" + id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[256];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return out.toByteArray();
	}

	public static int getScreenWidth() {
		return Sprite.game.getWidth();
	}

	public static int getScreenHeight() {
		return Sprite.game.getHeight();
	}
}
