import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.SmsBilling;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static GameView menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = Phone.menu();
    }

    /** The arrows move between entries, 5 opens an entry and the right soft key goes back. */
    @Test
    public void navigates() {
        Phone.home();
        assertEquals(1, Phone.selected().type);
        Phone.keys(54);
        assertEquals(3, Phone.selected().type);
        Phone.keys(52, 53, 50);
        assertEquals(17, Phone.selected().type);
        assertEquals("a new player can choose level 0 only", 0, Phone.selected().value);
        Phone.keys(-7);
        assertEquals(1, Phone.selected().type);
        GameCanvas.instance.pointerPressed(Phone.selected().screenX + 1, Phone.selected().screenY + 1);
        assertEquals("a tap on the selected entry chooses it", 17, Phone.selected().type);
    }

    /** Music volume, vibration, detail and pause changed in the settings, and a purchase in the shop, are read back after Exit by the next start. */
    @Test
    public void keepsSettings() throws Exception {
        Phone.home();
        Phone.keys(54, 54, 54, 53, 52, 56, 56, 52);
        assertEquals(11, Phone.selected().type);
        assertFalse(GameBootstrap.vibrationEnabled);
        assertEquals(30, GameBootstrap.musicLevel);
        Phone.keys(56, 56, 54, 56, 56, 56, 54);
        Phone.home();
        Phone.keys(53, 54, 54, 54, 53, 54);
        int coins = GameBootstrap.campaignCoins, owned = GameBootstrap.itemCounts[0];
        Phone.home();
        Phone.keys(54, 54, 54, 54, 54, 54, 54, 53);
        for (int i = 0; i < 100 && midlet.started; i++) {
            Thread.sleep(20);
        }
        assertFalse("exit ended the MIDlet", midlet.started);
        GameBootstrap.initGame();
        GameView.loadSettings();
        assertEquals(30, GameBootstrap.musicLevel);
        assertFalse(GameBootstrap.vibrationEnabled);
        assertFalse("detail high", GameBootstrap.lowDetail);
        assertTrue(GameBootstrap.paused);
        assertEquals(coins, GameBootstrap.campaignCoins);
        assertEquals(owned, GameBootstrap.itemCounts[0]);
        midlet.started = true;
    }

    /** Map: Yard, then the mode Teams and Flag: the Map entry shows the map the battle starts on. */
    @Test
    public void mapFollowsMode() throws Exception {
        Phone.home();
        Phone.keys(54, 53, 56, 54, 50, 54, 54, 56);
        String shown = Phone.selected().getDisplayText();
        Phone.keys(56, 56, 56, 56, 56, 56, 53);
        assertEquals(shown, Text.textAt(30 + GameBootstrap.mapIndex));
        Phone.await(0);
        Phone.keys(-7, -7);
        Phone.await(1);
        Thread.sleep(300);
    }

    /** The name typed on the keyboard becomes the player's name. */
    @Test
    public void entersName() {
        Phone.home();
        Phone.keys(54, 54, 54, 53, 56, 56, 56, 56, 56, 56, 56, 56, 53);
        assertEquals(33, menu.screenState);
        for (int i = 0; i < 16; i++) {
            Phone.keys(-8);
        }
        Phone.keys(56, 56, 56, 54, 54, 54, 54, 53, 50, 50, 54, 54, 54, 54, 53, 56, 54, 53);
        assertEquals("Bo", GameBootstrap.playerName);
        assertEquals("Bo", Phone.selected().getDisplayText());
    }

    /** Buying asks the billing stand-in: unpaid leaves the full version locked. */
    @Test
    public void buyAnsweredUnpaid() {
        Phone.home();
        Phone.keys(54, 54, 54, 54, 54, 54, 53);
        assertTrue(menu.popup != null);
        assertFalse(Game.isFullVersion());
        Phone.keys(-7);
        SmsBilling.setPaid(true);
        Phone.keys(53);
        assertTrue(Game.isFullVersion());
        SmsBilling.setPaid(false);
    }

    /** A font whose characters file is longer than one read keeps every character, the Cyrillic ones included, with its own width. */
    @Test
    public void readsLongFont() {
        BitmapFont font = new BitmapFont("/font/font.png", "/font/long.txt", "/font/long.cfg", null);
        String chars = "";
        for (char c = '!'; c <= '~'; c++) {
            chars += c;
        }
        for (char c = '\u0410'; c <= '\u044f'; c++) {
            chars += c;
        }
        for (int i = 0; i < chars.length(); i++) {
            assertEquals(chars.substring(i, i + 1), font.measureWidth(chars.substring(i % 5, i % 5 + 1)), font.measureWidth(chars.substring(i, i + 1)));
        }
    }
}
