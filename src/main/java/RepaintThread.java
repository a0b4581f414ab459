/**
 * Repaints the current screen about every 50 ms while IntroScene.stage is non-negative or
 * GameBootstrap.isDirty is set, and ends once both are false.
 */
final class RepaintThread extends Thread {
    public final void run() {
        boolean guard = GameBootstrap.exceptionGuard;

        while(IntroScene.stage >= 0 || GameBootstrap.isDirty) {
            GameBootstrap.currentScreen.repaint();

            try {
                Thread.sleep(50L);
            } catch (Exception e) {
                ;
            }

            Thread.yield();
            if(guard) {
                break;
            }
        }

    }
}
