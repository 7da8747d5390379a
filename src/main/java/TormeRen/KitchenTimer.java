package TormeRen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point. The statics let the canvas, the settings screen and the file list reach each other
 * and the MIDlet's Display.
 */
public class KitchenTimer extends MIDlet {
    static MIDlet midlet;
    static app cv;
	static pref pf;
    
    public void startApp() {
    	// This is set before the canvas is built because the canvas constructor may show an alert
    	// through KitchenTimer.midlet. A resume after a pause calls this again and keeps the screens.
    	if(midlet!=this){
    		midlet=this;
    		cv = new app();
    		pf = new pref();
    	}
        Display.getDisplay(this).setCurrent(cv);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
