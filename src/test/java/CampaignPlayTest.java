import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One campaign run on level 0, from the menu to the portal; the tests follow one another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignPlayTest {
    /** Holds the key until the player reaches column x (or row y when x is -1), then lets go. */
    private static void walk(int key, int x, int y) throws Exception {
        GameCanvas.instance.keyPressed(key);
        for (int i = 0; i < 300 && Game.player.posX / 300 != x && Game.player.posY / 300 != y; i++) {
            Phone.frames(1);
        }
        GameCanvas.instance.keyReleased(key);
        Phone.frames(12);
    }

    /** Items fired down go off before the crate three tiles away: it breaks, and the blasts reach the player. */
    @Test
    public void a_itemBreaksCrateAndHurts() throws Exception {
        Phone.menu();
        Phone.keys(53, 54, 53);
        Phone.await(0);
        int items = Game.player.stats[0];
        Phone.keys(53);
        assertEquals(items - 1, Game.player.stats[0]);
        for (int i = 0; i < 4 && Game.tiles[1][4].occupant != null; i++) {
            Phone.frames(100);
            Phone.keys(53);
        }
        assertNull("the crate broke", Game.tiles[1][4].occupant);
        assertTrue("the player was in reach", Game.player.hp < Game.player.maxHp);
        Phone.frames(100);
    }

    /** Walking onto the pickup adds to the player's items. */
    @Test
    public void b_pickupChangesStats() throws Exception {
        int items = Game.player.stats[0];
        walk(54, 3, -1);
        assertTrue(Game.player.stats[0] >= items + 8);
        assertEquals(1, Game.moveCount);
    }

    /** Walking into the trigger's area wakes the monster spawner it names. */
    @Test
    public void c_triggerFires() throws Exception {
        Spawner spawner = (Spawner) Game.spawners.elementAt(0);
        assertTrue(!spawner.active);
        walk(54, 5, -1);
        assertTrue(spawner.active);
    }

    /** Through the portal, answered yes, the level is won: progress, coins, and a continue reaching level 1; a bot there asks nothing. */
    @Test
    public void d_portalEndsLevelAndContinueResumes() throws Exception {
        BoardUnit bot = new BoardUnit((byte) 0, (byte) -1);
        bot.moveTo((byte) 12, (byte) 1, true);
        bot.requestStep((byte) 0, true);
        assertNull("a bot at the portal asks nothing", GameBootstrap.playerData.popup);
        walk(54, 12, -1);
        walk(56, -1, 2);
        assertTrue("the portal asks", GameBootstrap.playerData.popup != null);
        int coins = GameBootstrap.campaignCoins;
        Phone.keys(-7);
        Phone.await(1);
        assertEquals(coins + 100, GameBootstrap.campaignCoins);
        assertEquals(1, GameBootstrap.currentLevel);
        Thread.sleep(500);
        GameBootstrap.initSaveData();
        Phone.home();
        Phone.keys(-7, 53, 54, 54, 54, 54, 54, 53);
        assertEquals(1, GameBootstrap.currentLevel);
        assertEquals("level 1 can be chosen again", 1, GameView.maxLevel);
        Phone.await(0);
        assertEquals(1, GameBootstrap.mapIndex);
    }

    /** The player walking onto the hazard dies: the level is lost and the menus come back. */
    @Test
    public void e_deathEndsLevel() throws Exception {
        Game game = GameBootstrap.gameLogic;
        walk(54, 2, -1);
        walk(56, -1, 3);
        Phone.frames(40);
        Phone.await(1);
        assertEquals(-1, game.result);
        assertEquals(1, GameBootstrap.activeScreen);
    }
}
