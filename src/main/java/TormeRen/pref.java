/*
 * Edits the alarm settings held by KitchenTimer.cv: sound path, volume and vibration, each filled
 * in from cv's current values when the form is built. The browse button opens an fdir file chooser
 * on a new thread, and SetPath lets a caller put a chosen path into the text field. The OK button
 * shows the canvas again and passes the edited values back through SetSetting, with the volume
 * scaled from the 0 to 10 gauge to 0 to 100.
 */
package TormeRen;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class pref extends Form implements ItemCommandListener {

	// ---------------------------------------------------------------------------
	
	private TextField tfPath = null;		//パス
	private StringItem btRef;				//参照ボタン
	private Gauge ggVol;					//ボリューム
	private ChoiceGroup chVib;				//バイブレーション
	private StringItem btOk;				//決定ボタン

	// ---------------------------------------------------------------------------
	
	public pref(){
		super("動作設定");
		
		// The text field holds at least 120 characters, and SetPath makes room for a longer saved path.
		tfPath = new TextField("アラームサウンド", null, 120, TextField.ANY);
		SetPath(KitchenTimer.cv.m_path);
		super.append(tfPath);
		
		btRef = new StringItem("","参照...",Item.BUTTON);
		btRef.setLayout(Item.LAYOUT_2);
		btRef.setDefaultCommand( new Command("参照...",Command.SCREEN,0) );
		btRef.setItemCommandListener(this);
		super.append(btRef);
		
		//ボリューム
		ggVol = new Gauge("ボリューム", true, 10, KitchenTimer.cv.m_vol/10);
		ggVol.setLayout(Item.LAYOUT_2);
		super.append(ggVol);
		
		//バイブレーション
		chVib = new ChoiceGroup("バイブレーション", ChoiceGroup.EXCLUSIVE);
		super.append(chVib);
		chVib.append("使用する", null);
		chVib.append("使用しない", null);
		// Index 0 means vibration on and index 1 off, and the OK handler reads the selection the
		// same way.
		if(KitchenTimer.cv.m_vib) chVib.setSelectedIndex(0, true);
		else chVib.setSelectedIndex(1, true);
		
		//決定ボタン
		btOk = new StringItem("","OK",Item.BUTTON);
		btOk.setLayout(Item.LAYOUT_2);
		btOk.setDefaultCommand(new Command("OK",Command.SCREEN,0));
		btOk.setItemCommandListener(this);
		super.append(btOk);
	
	}

	// ---------------------------------------------------------------------------
	
	//パスを設定
	public void SetPath(String path){
		// A TextField rejects a string longer than its maximum size, so the limit grows to fit.
		// For example, a 150-character path raises it from 120 to 150, and it never shrinks back.
		if(path.length()>tfPath.getMaxSize()) tfPath.setMaxSize(path.length());
		tfPath.setString(path);
	}

	// ---------------------------------------------------------------------------
	
	public void commandAction(Command c, Item item) {
		if( item == btRef ){					//参照ボタン
			
			/*
			 * 常にファイル選択画面が表示されるようにする
			 */
		    Thread t = new Thread() {
		        public void run() {
		        	fdir fs = new fdir();
					Display.getDisplay(KitchenTimer.midlet).setCurrent(fs);
		        }
		    };
		    t.start();

		} else if( item == btOk ){				//OKボタンが押された場合
			// The canvas shows first, so a warning alert from SetSetting stays on top of it.
			Display.getDisplay(KitchenTimer.midlet).setCurrent(KitchenTimer.cv);

			//ゲージ値(0〜10)を0〜100に換算して保存
			KitchenTimer.cv.SetSetting(ggVol.getValue()*10, chVib.getSelectedIndex()==0, tfPath.getString());
		}
	}

}

// -----------------------------------------------------------------------------
//	END OF FILE
// -----------------------------------------------------------------------------
