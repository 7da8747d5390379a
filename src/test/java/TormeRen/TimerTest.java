/*
 * Drives KitchenTimer.cv by calling keyPressed with game-action key codes and onTimer directly,
 * reading the private m_sec, m_active and m_pl by reflection. The same canvas serves every test,
 * so the time set in one test carries into the next. Before each test the tune is reset to the
 * bundled resource, because one test switches it to a missing file.
 */
package TormeRen;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The timer canvas: its dial, the keys that set the time, the countdown, the alarm and FIRE. */
public class TimerTest extends Phone {
	/**
	 * Static so it is captured once, before any test changes the screen.
	 */
	private static Displayable firstScreen;
	private final app cv = KitchenTimer.cv;

	@BeforeClass
	public static void recordFirstScreen() throws Exception {
		// The result is ignored; if nothing shows, firstScreen stays null and the first assertion
		// fails.
		eventually(() -> current() != null);
		firstScreen = current();
	}

	private void press(int gameAction, int times) {
		for (int i = 0; i < times; i++) cv.keyPressed(cv.getKeyCode(gameAction));
	}

	// The one-second tick runs meanwhile, so a read may be one second short.
	private int seconds() {
		return (Integer) field(cv, "m_sec");
	}

	/**
	 * From zero, RIGHT gives 180 seconds and two UPs take 60 each, leaving 60 for the 60 ticks.
	 */
	private Player ringAfterAMinute() {
		Player pl = (Player) field(cv, "m_pl");
		press(Canvas.RIGHT, 1);
		press(Canvas.UP, 2);
		for (int i = 0; i < 60; i++) cv.onTimer();
		return pl;
	}

	@Before
	public void defaultTune() {
		cv.SetSetting(100, true, "/res/tam-g05.mid");
	}

	@Test
	public void startShowsTheCanvasAndPaintsTheDial() throws Exception {
		assertSame(cv, firstScreen);
		Image screen = Image.createImage(cv.getWidth(), cv.getHeight());
		cv.paint(screen.getGraphics());
		int[] centre = new int[1];
		// The masking drops the alpha byte before comparing the colour.
		screen.getRGB(centre, 0, 1, 120, Font.getDefaultFont().getHeight() + 2 + 10 + 120, 1, 1);
		assertEquals(0xFFBE5C, centre[0] & 0xFFFFFF);

		// The phone starts the MIDlet again when it resumes after a pause, such as a call.
		((KitchenTimer) KitchenTimer.midlet).startApp();
		assertSame(cv, KitchenTimer.cv);
	}

	@Test
	public void keysSetTheTimeUpToAnHourAndDownToZero() throws Exception {
		// Thirteen LEFTs bring any leftover time down to zero first.
		press(Canvas.LEFT, 13);
		press(Canvas.RIGHT, 1);
		// From zero, RIGHT adds 180, DOWN adds 300, UP takes 60 and LEFT takes 300.
		assertEquals(180, seconds(), 1);
		press(Canvas.DOWN, 1);
		assertEquals(480, seconds(), 1);
		press(Canvas.UP, 1);
		assertEquals(420, seconds(), 1);
		press(Canvas.LEFT, 1);
		assertEquals(120, seconds(), 1);
		assertTrue((Boolean) field(cv, "m_active"));
		press(Canvas.DOWN, 13);
		// At 120, thirteen DOWNs would reach 4020, but the time stops at 3600.
		assertEquals(3600, seconds(), 1);

		Player pl = (Player) field(cv, "m_pl");
		press(Canvas.LEFT, 13);
		// No tolerance here: at zero the timer is inactive and ticks no longer change it.
		assertEquals(0, seconds());
		assertFalse((Boolean) field(cv, "m_active"));
		// A tick while inactive must not start the tune.
		cv.onTimer();
		assertEquals(Player.PREFETCHED, pl.getState());
	}

	@Test
	public void aMinuteOfTicksRingsTheTuneOrElseTheAlert() throws Exception {
		Player pl = ringAfterAMinute();
		assertTrue(eventually(() -> pl.getState() == Player.STARTED));

		// A tune that cannot be loaded makes the alarm fall back to an alert.
		cv.SetSetting(100, true, "/res/none.mid");
		ringAfterAMinute();
		assertTrue(eventually(() -> current() instanceof Alert
				&& String.valueOf(((Alert) current()).getString()).startsWith("時間です!")));
	}

	@Test
	public void fireStopsTheTune() throws Exception {
		Player pl = ringAfterAMinute();
		assertTrue(eventually(() -> pl.getState() == Player.STARTED));
		press(Canvas.FIRE, 1);
		// FIRE closes the player at once, so no wait is needed.
		assertEquals(Player.CLOSED, pl.getState());
	}
}
