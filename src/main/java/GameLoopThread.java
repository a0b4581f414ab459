/**
 * Runs GameView.saveAndExit on its own thread once started.
 */
final class GameLoopThread extends Thread {
   @Override
   public final void run() {
      GameView.saveAndExit();
   }
}
