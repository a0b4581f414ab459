import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
    /** The MIDlet starts on its canvas, on a phone that does not name supports.mixing too, and every repaint advances the intro. */
    @Test
    public void introRunsOnRepaint() throws Exception {
        System.clearProperty("supports.mixing");
        Phone.boot("midlet");
        Phone.canvas();
        int start = IntroScene.scrollX;
        for (int i = 0; i < 40 && IntroScene.stage < 1; i++) {
            Phone.paint();
        }
        assertTrue("the horizon rose and the first stage began", IntroScene.stage >= 1);
        assertTrue("the hills scrolled", IntroScene.scrollX < start);
    }
}
