import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game. The JAD sets Game-Mode (1 tutorial, 2 course, 3 race, 4 race without pickups)
 * and Player-Side (0 or 1).
 */
public class GameMIDlet extends MIDlet {
	private GameCore game;
	private Thread loop;

	protected void startApp() {
		if (game == null) {
			GameCore.gameMode = Integer.parseInt(getAppProperty("Game-Mode"));
			game = new GameCore(Integer.parseInt(getAppProperty("Player-Side")));
			Display.getDisplay(this).setCurrent(game);
			loop = new Thread(game);
			loop.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		game.running = false;
		try {
			loop.join();
		} catch (InterruptedException e) {
		}
		Sprite.releaseAll();
	}
}
