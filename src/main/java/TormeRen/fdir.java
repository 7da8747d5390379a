/*
 * Lets the user browse the device file system, starting from its roots, and pick a MIDI file.
 * openDir fills the list with a first row (CANCEL at the roots, ".." elsewhere), then the
 * directories and .mid or .midi files, and stores the listed URL in path. commandAction builds the
 * URL of the chosen entry from path. Choosing a directory relists it on a new thread, choosing a
 * MIDI file passes its URL to pf.SetPath and returns to pf, and the play command starts playsound
 * on the file.
 */
package TormeRen;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class fdir extends List implements CommandListener {
	private String path;
	/**
	 * URL of the entry chosen last; the constructor lists the roots from this value.
	 */
	private String nextPath="file:///";
	private Image[] icon = new Image[2];
	private Command[] command = new Command[2];
	
	public fdir() {
		super("ファイル選択",List.IMPLICIT);
		try{
			icon[0] = Image.createImage("/res/f.png");
			icon[1] = Image.createImage("/res/s.png");
		}catch(Exception e){}

	    command[0] = new Command("選択",Command.SCREEN,0);
	    setSelectCommand(command[0]);
	    addCommand(command[0]);
	    command[1] = new Command("再生",Command.SCREEN,1);
	    addCommand(command[1]);
	    setCommandListener(this);
	    openDir(nextPath);
	}

	void openDir(String nextPath){
		String name;
		Enumeration enm = null;
		if(nextPath.equals("file:///")) {
			enm=FileSystemRegistry.listRoots();
		}else{
            FileConnection fc = null;
			try{
            	fc = (FileConnection)Connector.open(nextPath,Connector.READ);
            	enm=fc.list();
			}catch(Exception e){ return; }
			finally{ try{ if(fc!=null) fc.close(); }catch(Exception e){} }
		}
        // The title, contents and path change only after listing succeeds; a failed open returns
        // and leaves the previous listing in place.
        setTitle(nextPath);
        deleteAll();
        if(nextPath.equals("file:///"))
        	append("CANCEL",null);
		else
        	append("..",null);
		while(enm.hasMoreElements()){
			name = (String)enm.nextElement();
			// Entries that are neither MIDI files nor names ending in "/" (directories) are not
			// shown.
			if(name.toLowerCase().endsWith(".mid")||name.toLowerCase().endsWith(".midi"))
				append(name,icon[1]);
			else if(name.toLowerCase().endsWith("/"))
            	append(name,icon[0]);
		}
		this.path=nextPath;
	}

	public void commandAction(Command c, Displayable displayable){
		int index = getSelectedIndex();
		if(index<0) return;
		String name=getString(index);
		if(name.equals("..")){
			int pos=path.lastIndexOf('/',path.length()-2);
			nextPath=path.substring(0,pos+1);
		}else nextPath=path+name;
		
		if(c==command[0]){
			if(name.equals("CANCEL")){
				Display.getDisplay(KitchenTimer.midlet).setCurrent(KitchenTimer.pf);
				return;
			}
			if(nextPath.endsWith("/")){
            	// The directory is listed on a separate thread so file access does not block the
            	// command callback. It lists the folder chosen now, whatever a later command selects.
            	final String dir=nextPath;
            	Thread thread = new Thread(){
            		public void run(){
						openDir(dir);
                	}
				};
            	thread.start();
			}
			if(name.toLowerCase().endsWith(".mid")||name.toLowerCase().endsWith(".midi")){
				KitchenTimer.pf.SetPath(nextPath);
				Display.getDisplay(KitchenTimer.midlet).setCurrent(KitchenTimer.pf);
			}
	    }
		if(c==command[1]){
			if(name.toLowerCase().endsWith(".mid")||name.toLowerCase().endsWith(".midi")){
				new playsound(nextPath,this);
			}
		}
	}
}
