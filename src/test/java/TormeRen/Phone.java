package TormeRen;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet as the phone (MicroEmulator) does, once for each test class, with a new home
 * folder that holds its file system root file:///root1/ with a tune, alarm.mid. Headless keeps the record stores in memory.
 */
abstract class Phone {
	static File root;

	@BeforeClass
	public static void startPhone() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		// This must be set before Headless starts, because MicroEmulator keeps its file system
		// under user.home/.microemulator.
		System.setProperty("user.home", home.getPath());
		root = new File(home, ".microemulator/filesystem/root1");
		root.mkdirs();
		// Files.copy throws if the target exists; a new home for each class keeps it from
		// clashing.
		Files.copy(Phone.class.getResourceAsStream("/res/tam-g05.mid"), new File(root, "alarm.mid").toPath());
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "TormeRen.KitchenTimer" });
	}

	static Displayable current() {
		return Display.getDisplay(KitchenTimer.midlet).getCurrent();
	}

	// Display.setCurrent and the file chooser's listing take effect a moment later.
	static boolean eventually(BooleanSupplier condition) throws InterruptedException {
		// This waits at most 50 × 100 ms, about 5 s, then checks once more so the last state is
		// returned.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		return condition.getAsBoolean();
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// A wrong field name fails the test instead of needing a throws clause at every
			// caller.
			throw new AssertionError(e);
		}
	}

	/** A warning alert stays on screen until the user dismisses it; this returns the screen after. */
	static Displayable dismissWarning() throws Exception {
		assertTrue(eventually(() -> current() instanceof Alert));
		Alert alert = (Alert) current();
		// After half a second the same alert must still be shown, so it did not time out.
		Thread.sleep(500);
		assertSame(alert, current());
		Field dismiss = Alert.class.getDeclaredField("defaultListener");
		dismiss.setAccessible(true);
		((CommandListener) dismiss.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
		// The result is not checked; if the alert stays, it is returned and the caller's assertion
		// fails.
		eventually(() -> current() != alert);
		return current();
	}
}
