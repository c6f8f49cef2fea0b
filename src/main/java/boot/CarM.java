/*
 * MIDlet entry point. The constructor makes a new GameCanvas the current screen and publishes the
 * MIDlet, display, canvas and "SiteURL" property in static fields, with a default URL when the
 * property is absent. The lifecycle callbacks set or clear pause flags, and destroyApp releases
 * resources.
 */
package boot;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameFlags;
import unnamed.GameState;
import unnamed.Resources;

public class CarM extends MIDlet
{
	public static CarM instance;
	public static Display display;
	public static GameCanvas canvas;
	public static String url;
	
    public void startApp()
    {
    	GameFlags.pausedByFlag = false;
    }
    
    public CarM() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas();
		display.setCurrent(canvas);
		instance = this;

		url = getAppProperty("SiteURL");
		if (url == null) url = "http://site.example";
	}

    public void pauseApp() {
		// In state 1 a pause is recorded in GameState.pausedByEvent; otherwise it goes in
		// GameFlags.pausedByFlag, which startApp clears.
		if (GameCanvas.state == 1) {
			GameState.pausedByEvent = true;
		} else {
			GameFlags.pausedByFlag = true;
		}
		notifyPaused();
	}

    public void destroyApp(boolean unconditional)
    {
    	Resources.release();
		notifyDestroyed();    	
    }
	
}
