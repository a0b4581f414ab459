/*
 * Application entry point: startApp builds the shared game state on its first call, destroyApp
 * closes the display, session and sound, and exit ends the program.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet {

	public static midlet instance;
	public static boolean started;
	
    protected void startApp() {
	// startApp can run again after a pause, and the started flag limits setup to the first call;
	// the intro is started last, after settings are loaded.
	if (!started) 
	{			
		started = true;
		instance = this;
		
		GameBootstrap.random = new Random();
		
		GameBootstrap.uiFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		GameBootstrap.currentScreen = new GameCanvas();
		
		IntroScene.loadIntro();
		
		GameBootstrap.activeScreen = 2;
		
		GameBootstrap.soundPlayer = new SoundPlayer();
	
		Actor.initTables();
				
		GameView.loadSettings();
        
        IntroScene.startIntro();
	}
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {		
		GameBootstrap.isVisible = true; 
		// Clearing started lets a later startApp rebuild everything from scratch.
		started = false;
		
        GameCanvas.display.setCurrent(null);
        GameBootstrap.gameLogic = null;
        // The other phones of a Bluetooth game are told this one left.
        if (Game.session != null) {
            Game.session.close();
        }
        
		if(GameBootstrap.soundPlayer != null)
		{
			GameBootstrap.soundPlayer.release();
		}
    }
    
    /** Reads what the about screen shows and registers the sound effects. */
    public void initDisplay() {
        readVersion();
        GameBootstrap.loadSounds();
    }

    public void readVersion() {
        // A missing MIDlet-Version attribute becomes "", so the stored version is never null.
        GameBootstrap.appVersion = getAppProperty("MIDlet-Version");
        
        if (GameBootstrap.appVersion == null) 
        {
            GameBootstrap.appVersion = "";
        }
        
		GameBootstrap.updateMemoryStats();
    }
    
    public void exit() {		
		// notifyDestroyed is signalled first, then destroyApp is run directly to release the
		// display, Bluetooth session and sound player.
		notifyDestroyed();
		
		destroyApp( true );		
    }
}
