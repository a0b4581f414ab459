import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class CampaignTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.menu();
        Phone.keys(53, 54, 53);
        Phone.await(0);
    }

    /** Level 0 chosen in the menu is loaded: its floor and objects are those of the map file. */
    @Test
    public void loadsLevelFromMenu() throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/maps/campaign/map0.map"));
        in.skipBytes(13);
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                assertEquals(in.readByte() == 0, Game.tiles[x][y].floor == 0);
            }
        }
        assertEquals(1, Game.tiles[1][4].occupant.kind);
        assertTrue(Game.tiles[12][2].occupant.isPortal);
        assertEquals(0, GameBootstrap.activeScreen);
    }

    /** The player walks tile by tile while a key or a touch button is held, and stops at a wall. */
    @Test
    public void walksAndStopsAtWall() throws Exception {
        BoardUnit player = Game.player;
        player.moveTo((byte) 1, (byte) 2, true);
        GameCanvas.instance.keyPressed(52);
        Phone.frames(40);
        GameCanvas.instance.keyReleased(52);
        assertEquals("the wall at x 0 stopped it", 1, player.tileX);
        GameCanvas.instance.keyPressed(54);
        Phone.frames(12);
        GameCanvas.instance.keyReleased(54);
        Phone.frames(12);
        assertTrue(player.tileX > 1);
        assertEquals(player.tileX * 300 + 150, player.posX);
        int x = player.tileX;
        GameCanvas.instance.pointerPressed(GameBootstrap.screenWidth - 5, Game.buttonY[3] + 5);
        Phone.frames(12);
        GameCanvas.instance.pointerReleased(GameBootstrap.screenWidth - 5, Game.buttonY[3] + 5);
        Phone.frames(12);
        assertTrue("the right touch button walks too", player.tileX > x);
    }

    /** Hiding the phone's screen pauses the level; showing it again goes on. */
    @Test
    public void pausesWhileHidden() throws Exception {
        GameCanvas.instance.hideNotify();
        long tick = Game.tick;
        Phone.frames(5);
        assertEquals(tick, Game.tick);
        GameCanvas.instance.showNotify();
        Phone.frames(5);
        assertTrue(Game.tick > tick);
    }
}
