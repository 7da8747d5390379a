/*
 * Shows a screen titled with a sound path and plays that sound once as MIDI at full volume. When
 * the user presses OK, it returns to the file browser. The constructor displays the form and then
 * calls PlaySound, which opens either a file-system URL or a bundled resource and builds a started
 * Player kept in m_pl. commandAction closes that player, if one was created, before switching back
 * to the fdir screen passed in.
 */
package TormeRen;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class playsound extends Form implements CommandListener {

	// ---------------------------------------------------------------------------

	private fdir m_f = null;
	/**
	 * Stays null when opening or creating the player fails before assignment, which commandAction
	 * checks before closing.
	 */
	private Player m_pl = null;

	// ---------------------------------------------------------------------------

	public playsound(String path,fdir f){
		super("");
		m_f = f;

		setTitle(path);
		addCommand(new Command("OK",Command.SCREEN,0));
		setCommandListener(this);
		
		// The form shows itself before playback starts, so a warning alert from PlaySound stays on
		// top of it until the user dismisses it.
		Display.getDisplay(KitchenTimer.midlet).setCurrent(this);
		PlaySound(path);
	}
	
	// ---------------------------------------------------------------------------

	private void PlaySound(String path){
		InputStream is = null;			//ストリーム
		FileConnection fc = null;		//ファイル接続
		
		try {
			if( path.toLowerCase().startsWith("file:///") ){
				fc = (FileConnection)Connector.open(path, Connector.READ);

				is = fc.openInputStream();
			}else{
				is = getClass().getResourceAsStream( path );
			}
			// The content type is always MIDI, whatever the path's extension.
			m_pl = Manager.createPlayer(is,"audio/midi");
			m_pl.prefetch();
			VolumeControl vc = (VolumeControl)m_pl.getControl("VolumeControl");
			// 100 is the top of the VolumeControl level range of 0 to 100.
			vc.setLevel(100);
			m_pl.start();

			if( is!=null ) is.close();
			if( fc!=null ) fc.close();
		}catch(Exception e){
			// Close failures are swallowed here so the alert below is still shown.
			try{ if( is!=null ) is.close(); if( fc!=null ) fc.close(); }catch(Exception e2){}
			// Any failure while opening or playing shows a warning alert that stays until the user
			// dismisses it, then this form.
			Alert alert=new Alert("エラー",e.getMessage(),null,AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(KitchenTimer.midlet).setCurrent(alert);
		}		
	}
	
	// ---------------------------------------------------------------------------

	public void commandAction(Command command, Displayable displayable) {
		// Closing releases the player and stops playback if it is still sounding.
		if( m_pl!=null ) m_pl.close();
		Display.getDisplay(KitchenTimer.midlet).setCurrent(m_f);
	}

}

// -----------------------------------------------------------------------------
//	END OF FILE
// -----------------------------------------------------------------------------
