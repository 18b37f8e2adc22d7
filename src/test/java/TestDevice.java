import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Gives the tests MicroEmulator's default device, built as its headless start builds it, so that
 * Images can be made and found on the class path; and a game loaded as its loop loads it.
 */
public class TestDevice {
	private static boolean ready;

	public static synchronized void init() {
		if (ready) {
			return;
		}
		ready = true;
		J2SEDevice device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		device.init(new EmulatorContext() {
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return TestDevice.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		});
	}

	public static GameCore game(int mode) {
		init();
		GameCore.gameMode = mode;
		GameCore game = new GameCore(0);
		game.load();
		return game;
	}

	// A race with its intro skipped by fire: laid out forwards, the actors running.
	public static GameCore race() {
		GameCore game = game(3);
		play(game, 1, 16);
		return game;
	}

	// Runs frames of 40 ms, the loop's pace, with the given keys held.
	public static void play(GameCore game, int frames, int keys) {
		game.keys = keys;
		for (int i = 0; i < frames; i++) {
			game.frame(40);
		}
		game.keys = 0;
	}
}
