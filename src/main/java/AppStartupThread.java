/**
 * Runs a startup check and then, unless a step has cleared valid, brings the game up on this
 * thread. The check rebuilds a property name from the character codes in propName and reads it
 * with midlet.instance.getAppProperty. The property must exist, and the character codes of its
 * last six characters must add up to 639. The name formed by raising the last code by one must
 * have no property. isDirty is raised first and cleared only at the end of a start in which the
 * display, font, Actor tables and a new GameView are set up, activeScreen is set to 1 and the
 * view's thread is started.
 */
final class AppStartupThread extends Thread {

    public final void run() {
        boolean flowFlag = GameBootstrap.exceptionGuard;
        GameBootstrap.isDirty = true;
        boolean valid = true;
        try {
            // Verifies application properties before starting the game.
            int[] propName = {77, 73, 68, 108, 101, 116, 45, 49};
            String s = "";
            check: {
                for (int i = 0; i < propName.length; i++) {
                    s += (char) propName[i] + "";
                    if (flowFlag) {
                        break check;
                    }
                }
                String value = midlet.instance.getAppProperty(s);

                if (value != null) {
                    value = value.substring(value.length() - 6, value.length());
                    int sum = 0;
                    for (int j = 0; j < value.length(); j++) {
                        sum += value.charAt(j);
                        if (flowFlag) {
                            valid = false;
                            break;
                        }
                    }
                    if (sum != 639) {
                        valid = false;
                    }
                    propName[7]++;
                    s = "";
                    for (int i = 0; i < propName.length; i++) {
                        s += (char) propName[i] + "";
                        if (flowFlag) {
                            break;
                        }
                    }
                    value = midlet.instance.getAppProperty(s);
                    if (value != null) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
        } catch (Exception e) {
        }
        if (valid) {
            midlet.instance.initDisplay();
            GameBootstrap.loadFont();
            Actor.initTables();
            GameBootstrap.playerData = new GameView();
            GameBootstrap.playerData.init();
            GameBootstrap.activeScreen = 1;
            GameBootstrap.playerData.startThread(false);
            IntroScene.release();
            GameBootstrap.isDirty = false;
        }
    }
}
