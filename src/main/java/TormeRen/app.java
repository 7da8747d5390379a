/*
 * Draws a rotary kitchen timer on a canvas and counts it down once a second. A java.util.Timer
 * runs ktimer, whose ticks call onTimer. onTimer and the key handler both change m_sec under the
 * canvas lock, and m_active marks a countdown in progress. When the count reaches zero with
 * m_active set, ShowAlerm vibrates and starts the prefetched MIDI player built by InitPlayer.
 * Volume, vibration and sound path are read from a record store in the constructor and written
 * back by SetSetting, which then rebuilds the player. paint draws into an off-screen image and
 * turns the dial by m_sec using integer sine and cosine tables.
 */
package TormeRen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class app extends Canvas implements CommandListener {
	private Image m_imgBody=null;
	private Image m_imgDial=null;
	/**
	 * Off-screen buffer: each frame is drawn here in full and then copied to the screen with one
	 * drawImage.
	 */
	private Image imgOff;
	private Graphics graOff;
	// sine per degree, scaled by magfactor
	private final int[] sin={ 0,  1745,  3489,  5233,  6975,  8715, 10452, 12186, 13917, 15643, 17364,
		19080, 20791, 22495, 24192, 25881, 27563, 29237, 30901, 32556, 34202,
		35836, 37460, 39073, 40673, 42261, 43837, 45399, 46947, 48480, 49999,
		51503, 52991, 54463, 55919, 57357, 58778, 60181, 61566, 62932, 64278,
		65605, 66913, 68199, 69465, 70710, 71933, 73135, 74314, 75470, 76604,
		77714, 78801, 79863, 80901, 81915, 82903, 83867, 84804, 85716, 86602,
		87461, 88294, 89100, 89879, 90630, 91354, 92050, 92718, 93358, 93969,
		94551, 95105, 95630, 96126, 96592, 97029, 97437, 97814, 98162, 98480,
		98768, 99026, 99254, 99452, 99619, 99756, 99862, 99939, 99984,100000,
 		99984, 99939, 99862, 99756, 99619, 99452, 99254, 99026, 98768, 98480,
		98162, 97814, 97437, 97029, 96592, 96126, 95630, 95105, 94551, 93969,
		93358, 92718, 92050, 91354, 90630, 89879, 89100, 88294, 87461, 86602,
		85716, 84804, 83867, 82903, 81915, 80901, 79863, 78801, 77714, 76604,
		75470, 74314, 73135, 71933, 70710, 69465, 68199, 66913, 65605, 64278,
		62932, 61566, 60181, 58778, 57357, 55919, 54463, 52991, 51503, 49999,
		48480, 46947, 45399, 43837, 42261, 40673, 39073, 37460, 35836, 34202,
		32556, 30901, 29237, 27563, 25881, 24192, 22495, 20791, 19080, 17364,
		15643, 13917, 12186, 10452,  8715,  6975,  5233,  3489,  1745,     0,
 		-1745, -3489, -5233, -6975, -8715,-10452,-12186,-13917,-15643,-17364,
		-19080,-20791,-22495,-24192,-25881,-27563,-29237,-30901,-32556,-34202,
		-35836,-37460,-39073,-40673,-42261,-43837,-45399,-46947,-48480,-50000,
		-51503,-52991,-54463,-55919,-57357,-58778,-60181,-61566,-62932,-64278,
		-65605,-66913,-68199,-69465,-70710,-71933,-73135,-74314,-75470,-76604,
		-77714,-78801,-79863,-80901,-81915,-82903,-83867,-84804,-85716,-86602,
		-87461,-88294,-89100,-89879,-90630,-91354,-92050,-92718,-93358,-93969,
		-94551,-95105,-95630,-96126,-96592,-97029,-97437,-97814,-98162,-98480,
		-98768,-99026,-99254,-99452,-99619,-99756,-99862,-99939,-99984,-100000,
		-99984,-99939,-99862,-99756,-99619,-99452,-99254,-99026,-98768,-98480,
		-98162,-97814,-97437,-97029,-96592,-96126,-95630,-95105,-94551,-93969,
		-93358,-92718,-92050,-91354,-90630,-89879,-89100,-88294,-87461,-86602,
		-85716,-84804,-83867,-82903,-81915,-80901,-79863,-78801,-77714,-76604,
		-75470,-74314,-73135,-71933,-70710,-69465,-68199,-66913,-65605,-64278,
		-62932,-61566,-60181,-58778,-57357,-55919,-54463,-52991,-51503,-50000,
		-48480,-46947,-45399,-43837,-42261,-40673,-39073,-37460,-35836,-34202,
		-32556,-30901,-29237,-27563,-25881,-24192,-22495,-20791,-19080,-17364,
		-15643,-13917,-12186,-10452, -8715, -6975, -5233, -3489, -1745
	};
	// cosine per degree, scaled by magfactor
	private final int[] cos={
		100000,99984,99939,99862,99756,99619,99452,99254,99026,98768,98480,98162,
		97814,97437,97029,96592,96126,95630,95105,94551,93969,93358,92718,92050,
		91354,90630,89879,89100,88294,87461,86602,85716,84804,83867,82903,81915,
		80901,79863,78801,77714,76604,75470,74314,73135,71933,70710,69465,68199,
		66913,65605,64278,62932,61566,60181,58778,57357,55919,54463,52991,51503,
		50000,48480,46947,45399,43837,42261,40673,39073,37460,35836,34202,32556,
		30901,29237,27563,25881,24192,22495,20791,19080,17364,15643,13917,12186,
		10452, 8715, 6975, 5233, 3489, 1745,    0,-1745,-3489,-5233,-6975,-8715,
		-10452,-12186,-13917,-15643,-17364,-19080,-20791,-22495,-24192,-25881,
		-27563,-29237,-30901,-32556,-34202,-35836,-37460,-39073,-40673,-42261,
		-43837,-45399,-46947,-48480,-49999,-51503,-52991,-54463,-55919,-57357,
		-58778,-60181,-61566,-62932,-64278,-65605,-66913,-68199,-69465,-70710,
		-71933,-73135,-74314,-75470,-76604,-77714,-78801,-79863,-80901,-81915,
		-82903,-83867,-84804,-85716,-86602,-87461,-88294,-89100,-89879,-90630,
		-91354,-92050,-92718,-93358,-93969,-94551,-95105,-95630,-96126,-96592,
		-97029,-97437,-97814,-98162,-98480,-98768,-99026,-99254,-99452,-99619,
		-99756,-99862,-99939,-99984,-100000,-99984,-99939,-99862,-99756,-99619,
		-99452,-99254,-99026,-98768,-98480,-98162,-97814,-97437,-97029,-96592,
		-96126,-95630,-95105,-94551,-93969,-93358,-92718,-92050,-91354,-90630,
		-89879,-89100,-88294,-87461,-86602,-85716,-84804,-83867,-82903,-81915,
		-80901,-79863,-78801,-77714,-76604,-75470,-74314,-73135,-71933,-70710,
		-69465,-68199,-66913,-65605,-64278,-62932,-61566,-60181,-58778,-57357,
		-55919,-54463,-52991,-51503,-50000,-48480,-46947,-45399,-43837,-42261,
		-40673,-39073,-37460,-35836,-34202,-32556,-30901,-29237,-27563,-25881,
		-24192,-22495,-20791,-19080,-17364,-15643,-13917,-12186,-10452,-8715,
		-6975,-5233,-3489,-1745,0,1745,3489,5233,6975,8715,10452,12186,13917,
		15643,17364,19080,20791,22495,24192,25881,27563,29237,30901,32556,34202,
		35836,37460,39073,40673,42261,43837,45399,46947,48480,50000,51503,52991,
		54463,55919,57357,58778,60181,61566,62932,64278,65605,66913,68199,69465,
		70710,71933,73135,74314,75470,76604,77714,78801,79863,80901,81915,82903,
		83867,84804,85716,86602,87461,88294,89100,89879,90630,91354,92050,92718,
		93358,93969,94551,95105,95630,96126,96592,97029,97437,97814,98162,98480,
		98768,99026,99254,99452,99619,99756,99862,99939,99984};

	/**
	 * Number of entries in each table, one per degree; sin and cos wrap their index by this value.
	 */
	private final int period=360;
	/**
	 * Table values are the sine or cosine times this factor, so a length is scaled as
	 * r*table/magfactor with the multiply done first; e.g. 88*cos(60)/magfactor = 88*50000/100000
	 * = 44 pixels.
	 */
	private final int magfactor=100000;
	private Player m_pl=null;
	public String m_path="/res/tam-g05.mid";
	public boolean m_vib=true;
	/**
	 * Passed to VolumeControl.setLevel, which takes a level from 0 to 100.
	 */
	public int m_vol=100;
	/**
	 * Remaining seconds; keyPressed keeps it between 0 and 3600.
	 */
	private int m_sec=0;
	/**
	 * True while a countdown is armed; onTimer clears it on reaching zero so the alarm fires once.
	 */
	private boolean m_active=false;
	
	app(){
		// The first tick runs at once and then every 1000 ms on the Timer's own thread.
		new Timer().schedule(new ktimer(this),0,1000);
		
	    try {
			m_imgBody = Image.createImage("/res/body.png");
			m_imgDial = Image.createImage("/res/dial.png");
	    } catch (Exception e) { }
	    // Settings are loaded before the player is built, so InitPlayer opens the saved path.
	    LoadSetting();
		InitPlayer();	

		// This is the only command, and commandAction opens the settings screen for any command.
		addCommand(new Command("設定",Command.SCREEN, 0));
		setCommandListener(this);
	}

   	protected void paint(Graphics g) {	
		// the dial turns one degree per 10 seconds
		int deg=(m_sec/10);
		// The buffer is rebuilt only when the height changes; a change in width alone keeps the
		// old buffer.
		if(imgOff==null || imgOff.getHeight()!=getHeight()){
			imgOff=Image.createImage(getWidth(), getHeight());
			graOff=imgOff.getGraphics();
		}
		graOff.setColor(255,255,255);
		graOff.fillRect(0,0,getWidth(),getHeight());
		
		Font f=Font.getDefaultFont();
		// The title bar is one font line plus 2 pixels. The +10 below leaves a gap before the body
		// image, and every later y coordinate adds title.
		int title=f.getHeight()+2;
		graOff.setColor(100,100,100);
		graOff.fillRect(0,0,getWidth(),title);
		graOff.setColor(255,255,255);
		graOff.drawString("キッチンタイマー",getWidth()/2,1,Graphics.TOP|Graphics.HCENTER);

		title += 10;
		
		graOff.drawImage(m_imgBody,0,title,Graphics.TOP|Graphics.LEFT);

		graOff.setColor(255,190,92);
		int x=30; 
		int y=30+title;
		// The dial disc has diameter 180 at (30, 30+title), so its centre is (120, 120+title), the
		// point that the grip lines and the marker are drawn around.
		graOff.fillArc(x,y,180,180,0,360);
		graOff.setColor(100,100,100);
		graOff.drawArc(x,y,180,180,0,360);
		int radius=84;
		int radius2=88;
		if(radius>getWidth()/2) radius=getWidth()/2;	
		// Two parallel lines, each 16 pixels from the centre at right angles to deg, form the knob
		// grip. At deg 0, sin(90)=magfactor and cos(90)=0, so this shaft point is (136, 120+title)
		// and the line runs vertically 88 pixels above and below it.
		int shaft_x=120+16*sin(deg+90)/magfactor;
		int shaft_y=120-16*cos(deg+90)/magfactor+title;
		x=shaft_x+radius2*sin(deg)/magfactor;
		y=shaft_y-radius2*cos(deg)/magfactor;
		int x2=shaft_x+radius2*sin(deg+180)/magfactor;
		int y2=shaft_y-radius2*cos(deg+180)/magfactor;
		// The two grip lines swap colours once the dial passes half a turn.
		if(deg > 180) graOff.setColor(255,255,255);
		else graOff.setColor(100,100,100);		
		graOff.drawLine(x, y, x2, y2);

		// The second grip line is mirrored to the other side through deg-90; at deg 0 it sits at
		// x=104.
		shaft_x=120+16*sin(deg-90)/magfactor;
		shaft_y=120-16*cos(deg-90)/magfactor+title;
		x=shaft_x+radius2*sin(deg)/magfactor;
		y=shaft_y-radius2*cos(deg)/magfactor;
		x2=shaft_x+radius2*sin(deg+180)/magfactor;
		y2=shaft_y-radius2*cos(deg+180)/magfactor;
		if(deg > 180) graOff.setColor(100,100,100);
		else graOff.setColor(255,255,255);		
		graOff.drawLine(x, y, x2, y2);

		// The marker is a 12-pixel circle centred 84 pixels out along deg, hence the -6 on both
		// axes. It is filled while a countdown runs and outlined when idle.
		x=120+radius*sin(deg)/magfactor-6;
		y=120-radius*cos(deg)/magfactor-6+title;
		graOff.setColor(100,100,100);
		if(m_active) graOff.fillArc(x,y,12,12,0,360);
		else graOff.drawArc(x+1,y+1,10,10,0,360);
		
		g.drawImage(imgOff,0,0,Graphics.TOP|Graphics.LEFT);	
    }

    /**
     * Saves first and then rebuilds the player, so a new path takes effect for the next alarm.
     */
    public void SetSetting(int vol,boolean vib,String path){
		m_vol=vol;
		m_vib=vib;
		m_path=path;
		SaveSetting();
		InitPlayer();	
	}
    
   	/**
   	 * Any previous player is closed first. On failure m_pl stays null, and an alert with the
   	 * exception message stays up until the user dismisses it.
   	 */
   	private void InitPlayer(){
		if(m_pl!=null) {
			m_pl.close(); m_pl=null;
		}
		InputStream is=null; 
		FileConnection fc=null;
		try{
			if(m_path.toLowerCase().startsWith("file:///")){
			   fc=(FileConnection)Connector.open(m_path,Connector.READ);
				is=fc.openInputStream();
			}else{
				is=this.getClass().getResourceAsStream(m_path);
			}
			// prefetch reads what the player needs from the stream, so the stream and the
			// connection are closed right after it.
			m_pl=Manager.createPlayer(is,"audio/midi");
			m_pl.prefetch();
			if(is!=null)is.close();
			if(fc!=null)fc.close();
	   }catch(Exception e){
			try{ if(is!=null)is.close(); if(fc!=null)fc.close(); }catch(Exception e2){}
			Alert a=new Alert("",e.getMessage(),null,AlertType.WARNING);
			a.setTimeout(Alert.FOREVER);
			Display.getDisplay(KitchenTimer.midlet).setCurrent(a);
		}
   	}

	private void ShowAlerm()
	{
		try{
			// The vibration lasts 3000 ms and runs alongside the sound.
			if(m_vib) Display.getDisplay(KitchenTimer.midlet).vibrate(3000);
	   		VolumeControl vc=(VolumeControl)(m_pl.getControl("VolumeControl"));
	   		vc.setLevel(m_vol);
			m_pl.start();
		}catch(Exception e){
			// Any failure, such as having no player after a failed load or after FIRE closed it,
			// shows this alert with the exception message appended.
			Alert a=new Alert("","時間です!"+e.getMessage(),null,AlertType.WARNING);
			a.setTimeout(Alert.FOREVER);
			Display.getDisplay(KitchenTimer.midlet).setCurrent(a);
		}
		// The redraw shows the marker outlined, because m_active is now false.
		repaint();
	}
	
	/**
	 * The fields keep their defaults if the store is missing (opening without create throws) or
	 * has no records.
	 */
	private void LoadSetting()
    {
		RecordStore rs=null;
		RecordEnumeration re=null;
		try{
	   		rs=RecordStore.openRecordStore("TormeRen", false);
	   		if(rs.getNumRecords() == 0){ rs.closeRecordStore(); return; }
			re=rs.enumerateRecords(null,null,true); 
			if(!re.hasNextElement()) return;
			ByteArrayInputStream bais=new ByteArrayInputStream(re.nextRecord());
			DataInputStream in = new DataInputStream(bais); 
			// Record layout, in the order SaveSetting writes it: int volume, int vibration flag (1
			// means on), UTF path. A short record keeps whichever fields were read before it ran
			// out.
			try{
				m_vol=in.readInt();
				m_vib=(in.readInt()==1);
				m_path=in.readUTF();
			}catch(Exception e){}
			in.close(); bais.close();
			rs.closeRecordStore();
		}catch(Exception e){
			try{ 
				if(rs!=null) rs.closeRecordStore();
			}catch(Exception e2){}
		}
    }
	
	private boolean SaveSetting()
    {
		RecordStore rs=null;
		boolean bSuccess=true;
		
		try{
			// Deleting and recreating the store leaves exactly one record, which is the one
			// LoadSetting reads.
			try{ RecordStore.deleteRecordStore("TormeRen");
			}catch(Exception e){}
			rs=RecordStore.openRecordStore("TormeRen", true);
			byte[] data=null;
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos); 
				out.writeInt(m_vol);
				out.writeInt(m_vib?1:0); 
				out.writeUTF(m_path);
            	data=baos.toByteArray();
            	baos.close(); out.close();
			}catch(Exception e){}
            rs.addRecord(data,0,data.length);
			rs.closeRecordStore();
		}catch(Exception e){
			// Returns false when the store cannot be opened or the record cannot be added.
			bSuccess=false;
			try{ 
				if(rs!=null) rs.closeRecordStore();
			}catch(Exception e2){}
		}
		return bSuccess;
 	}

	/**
	 * Wraps any int into 0..359: a negative value is raised by 360 until it is not negative, then
	 * taken modulo 360. E.g. sin(-90) uses index 270 and gives -100000; sin(450) uses index 90 and
	 * gives 100000.
	 */
	int sin(int n){
		while(n < 0)   n+=period;
		return sin[n%period];	
	}
	/**
	 * Wraps the index the same way as sin, but over the cosine table.
	 */
	int cos(int n){
		while(n < 0)   n+=period;
		return cos[n%period];	
	}	

	/**
	 * Called once a second by ktimer. The count stops at 0, and the alarm fires only on the tick
	 * that finds it at 0 with m_active still set.
	 */
	public void onTimer() {
		// The keys change the count on the UI thread, so both hold the canvas's lock.
		synchronized(this){
			if(m_sec > 0) m_sec--;
			if(m_sec == 0 && m_active){
				m_active=false;
				ShowAlerm();
			}
		}
		// serviceRepaints waits until the queued paint has run before the timer thread returns.
		repaint();
		serviceRepaints();
	}
	
	public void commandAction(Command command,Displayable displayable){
		Display.getDisplay(KitchenTimer.midlet).setCurrent(KitchenTimer.pf);
	}
	
	/**
	 * Each key moves the count by a fixed step: LEFT/4 subtracts 300 s, DOWN/8 adds 300 s, RIGHT/6
	 * adds 180 s and UP/2 subtracts 60 s, while FIRE/5 closes the alarm player. A keyCode of 0
	 * goes straight to the superclass.
	 */
	protected synchronized void keyPressed(int keyCode){
		if(keyCode==0) {super.keyPressed(keyCode); return;}
		switch(getGameAction(keyCode)){
			case LEFT:
			case Canvas.KEY_NUM4:
				m_sec-=300;
				break;
			case DOWN:
			case Canvas.KEY_NUM8:
				m_sec+=300;
				break;
			case RIGHT:
			case Canvas.KEY_NUM6:
				m_sec+=180;
				break;
			case UP:
			case Canvas.KEY_NUM2:
				m_sec-=60;
				break;
			case FIRE:
			case Canvas.KEY_NUM5:
				if(m_pl!=null) {
					m_pl.close(); m_pl=null;
				}
				break;
		}
		// Afterwards the count is clamped: a positive value is capped at 3600 and arms the timer,
		// and zero or below resets it to 0 and disarms it. E.g. at 120 s, LEFT gives -180, which
		// becomes 0 with no alarm.
		if(m_sec>0){
			if(m_sec>3600) m_sec=3600;
			m_active=true;
		}else{
			m_sec=0;
			m_active=false;
			
		}
		repaint();
		super.keyPressed(keyCode);
	}
	
	/**
	 * A held key repeats the same step as a single press.
	 */
	protected void keyRepeated(int keyCode){
		keyPressed(keyCode);
	}
}
