/*
 * Drives the file chooser that the pref form opens, by selecting entries and invoking the
 * chooser's commands directly, then checks what it lists, where a choice lands and which screen is
 * current. The class setup adds entries beside alarm.mid in root1: an empty broken.mid, TUNE.MIDI,
 * notes.txt and folder sub, so the listing shows which names pass. Screen changes and listings
 * happen asynchronously, so every step waits with eventually before it checks. Both tests act on
 * the one running MIDlet and its shared forms.
 */
package TormeRen;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;

/** The file chooser of the settings form and its preview screen. */
public class FileChooserTest extends Phone {
	private final pref pf = KitchenTimer.pf;

	@BeforeClass
	public static void files() throws Exception {
		// Zero bytes, so previewing it fails and shows a warning.
		new FileOutputStream(new File(root, "broken.mid")).close();
		new FileOutputStream(new File(root, "TUNE.MIDI")).close();
		new FileOutputStream(new File(root, "notes.txt")).close();
		new File(root, "sub").mkdir();
	}

	private fdir browse() throws Exception {
		// Acts as a press on item 1 through the item command listener, with a null command.
		pf.commandAction(null, pf.get(1));
		assertTrue(eventually(() -> current() instanceof fdir));
		return (fdir) current();
	}

	// command 0 is 選択, command 1 is 再生
	private void choose(fdir fs, String name, int command) {
		// If no entry matches, the earlier selection stays and the command acts on it.
		for (int i = 0; i < fs.size(); i++) {
			if (fs.getString(i).equals(name)) fs.setSelectedIndex(i, true);
		}
		// The private command array is read by reflection; the index picks which one runs.
		fs.commandAction(((Command[]) field(fs, "command"))[command], fs);
	}

	// The title changes before the listing, the path once it is complete.
	private boolean lists(fdir fs, String path) throws Exception {
		// Returns false if the path still differs after about five seconds (50 tries of 100 ms).
		return eventually(() -> path.equals(field(fs, "path")));
	}

	private String[] items(fdir fs) {
		String[] items = new String[fs.size()];
		for (int i = 0; i < items.length; i++) items[i] = fs.getString(i);
		return items;
	}

	private int openFiles() {
		// Counts the connections the file system implementation holds open, so a test can see that
		// browsing closes each one it opens.
		return ((List<?>) field(ImplFactory.getCGFImplementation("file:///"), "openConnection")).size();
	}

	@Test
	public void chooserListsFoldersAndTunesAndPutsTheChoiceInTheSettings() throws Exception {
		// Taken as a baseline so the final check does not depend on connections opened before this
		// test.
		int open = openFiles();
		fdir fs = browse();
		assertEquals("CANCEL", fs.getString(0));
		assertTrue(Arrays.asList(items(fs)).contains("root1/"));

		choose(fs, "root1/", 0);
		assertTrue(lists(fs, "file:///root1/"));
		String[] items = items(fs);
		assertEquals("..", items[0]);
		// Compared as sets because the order is not checked; entry 0 is left out, and notes.txt
		// must be absent.
		assertEquals(new HashSet<>(Arrays.asList("alarm.mid", "broken.mid", "TUNE.MIDI", "sub/")),
				new HashSet<>(Arrays.asList(items).subList(1, items.length)));

		choose(fs, "..", 0);
		assertTrue(lists(fs, "file:///"));
		assertEquals("CANCEL", fs.getString(0));
		choose(fs, "root1/", 0);
		assertTrue(lists(fs, "file:///root1/"));
		choose(fs, "alarm.mid", 0);
		assertTrue(eventually(() -> current() == pf));
		// The chosen file's full URL goes into text field item 0.
		assertEquals("file:///root1/alarm.mid", ((TextField) pf.get(0)).getString());
		assertEquals(open, openFiles());

		fdir again = browse();
		choose(again, "CANCEL", 0);
		assertTrue(eventually(() -> current() == pf));
	}

	@Test
	public void previewPlaysTheTuneAndOkReturnsToTheChooser() throws Exception {
		fdir fs = browse();
		choose(fs, "root1/", 0);
		assertTrue(lists(fs, "file:///root1/"));
		choose(fs, "alarm.mid", 1);
		assertTrue(eventually(() -> current() instanceof playsound));
		playsound preview = (playsound) current();
		// Read before the command so the test still holds the player after the preview closes it.
		Player pl = (Player) field(preview, "m_pl");
		assertEquals(Player.STARTED, pl.getState());
		// The player's state is asserted at once, without waiting, while the return to the chooser
		// is waited for.
		preview.commandAction(null, preview);
		assertEquals(Player.CLOSED, pl.getState());
		assertTrue(eventually(() -> current() == fs));

		choose(fs, "broken.mid", 1);
		// The screen behind the warning is still the preview.
		assertTrue(dismissWarning() instanceof playsound);
	}
}
