import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop, the inventory and the skills of the campaign, with the coins the campaign starts with. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /** A buy costs the item's price and adds its amount, a sale gives both back, and a buy beyond the coins is refused. */
    @Test
    public void a_buysAndSells() throws Exception {
        Phone.menu();
        Phone.keys(53, 54, 54, 54, 53);
        assertEquals(42, Phone.selected().type);
        int coins = GameBootstrap.campaignCoins, owned = GameBootstrap.itemCounts[0];
        Phone.keys(54);
        assertEquals(coins - Actor.durations[0], GameBootstrap.campaignCoins);
        assertEquals(owned + Actor.costs[0], GameBootstrap.itemCounts[0]);
        Phone.keys(52);
        assertEquals(coins, GameBootstrap.campaignCoins);
        assertEquals(owned, GameBootstrap.itemCounts[0]);
        Phone.keys(56, 56);
        for (int i = 0; i < 20; i++) {
            Phone.keys(54);
        }
        assertTrue(GameBootstrap.campaignCoins < Actor.durations[2]);
        assertEquals(coins - coins / Actor.durations[2] * Actor.durations[2], GameBootstrap.campaignCoins);
    }

    /** A skill level costs its price and is shown against its cap. */
    @Test
    public void b_raisesSkill() throws Exception {
        GameBootstrap.campaignCoins = 100;
        Phone.keys(-7, 54, 53, 54);
        assertEquals(36, Phone.selected().type);
        assertEquals(100 - MapNames.costFor(0), GameBootstrap.campaignCoins);
        assertEquals(1, GameBootstrap.spellCounts[0]);
        assertEquals(1, Phone.selected().value);
    }

    /** The item chosen in the inventory is the one the player uses in the next level. */
    @Test
    public void c_inventoryChoiceIsUsedInPlay() throws Exception {
        Phone.keys(-7, 52, 52, 53, 54, 54, 53);
        assertEquals(2, GameBootstrap.savedPrimaryItem);
        Phone.keys(-7, 52);
        assertEquals(31, Phone.selected().type);
        Phone.keys(53);
        Phone.await(0);
        assertEquals(2, Game.player.primaryItem);
        Phone.keys(53);
        assertEquals(2, ((Actor) Game.actors.lastElement()).kind);
    }
}
