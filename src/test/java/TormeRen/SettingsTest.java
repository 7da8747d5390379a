/*
 * Checks that OK on the pref form stores volume, vibration and tune path both in KitchenTimer.cv
 * and in the single record of record store "TormeRen", and that a new app reads them back. A path
 * to a missing tune brings a warning that must be dismissed before KitchenTimer.cv returns.
 */
package TormeRen;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings form: tune path, volume and vibration, saved in the record store "TormeRen". */
public class SettingsTest extends Phone {
	private final pref pf = KitchenTimer.pf;

	private void pressOk(String path) throws Exception {
		// A null command on KitchenTimer.cv opens the pref form.
		KitchenTimer.cv.commandAction(null, KitchenTimer.cv);
		assertTrue(eventually(() -> current() == pf));
		((Gauge) pf.get(2)).setValue(3);
		((ChoiceGroup) pf.get(3)).setSelectedIndex(1, true);
		((TextField) pf.get(0)).setString(path);
		// Item 4 is OK; gauge value 3 is expected back as volume 30, and choice index 1 as
		// vibration off.
		pf.commandAction(null, pf.get(4));
	}

	@Test
	public void okSavesTheSettingsAndTheNextStartLoadsThem() throws Exception {
		String path = "file:///root1/alarm.mid";
		pressOk(path);
		assertTrue(eventually(() -> current() == KitchenTimer.cv));
		assertEquals(30, KitchenTimer.cv.m_vol);
		assertFalse(KitchenTimer.cv.m_vib);
		assertEquals(path, KitchenTimer.cv.m_path);

		RecordStore rs = RecordStore.openRecordStore("TormeRen", false);
		// Saving leaves one record, not one more per save.
		assertEquals(1, rs.getNumRecords());
		DataInputStream in = new DataInputStream(
				new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
		// Field order is int volume, int vibration (0 for off), then UTF path; reading in another
		// order fails.
		assertEquals(30, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals(path, in.readUTF());
		rs.closeRecordStore();

		// Constructing an app is expected to load the saved values.
		app next = new app();
		assertEquals(30, next.m_vol);
		assertFalse(next.m_vib);
		assertEquals(path, next.m_path);
	}

	@Test
	public void okWithAMissingTuneShowsTheWarningUntilDismissed() throws Exception {
		pressOk("file:///root1/none.mid");
		assertSame(KitchenTimer.cv, dismissWarning());
	}
}
