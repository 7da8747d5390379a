/*
 * Forwards each Timer tick to the canvas's onTimer countdown step.
 */
package TormeRen;

import java.util.TimerTask;

class ktimer extends TimerTask {
	//タイマタスク
	private app m_c;

	ktimer(app c){
		m_c=c;
	}

	public void run(){
		m_c.onTimer();
	}
	
}
