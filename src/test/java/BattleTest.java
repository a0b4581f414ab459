import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /** The spawner the trigger wakes sends a monster that walks up to the player, attacks it, and dies in a blast. */
    @Test
    public void a_spawnerSendsEnemies() throws Exception {
        Phone.menu();
        Phone.keys(53, 54, 53);
        Phone.await(0);
        Game.player.moveTo((byte) 12, (byte) 9, true);
        ((Spawner) Game.spawners.elementAt(0)).active = true;
        BoardUnit monster = null;
        for (int i = 0; i < 300 && monster == null; i++) {
            Phone.frames(1);
            monster = Game.units.size() > 1 ? (BoardUnit) Game.units.elementAt(1) : null;
        }
        assertNotNull(monster);
        assertEquals(-1, monster.team);
        for (int i = 0; i < 500 && Game.player.hp == Game.player.maxHp; i++) {
            Phone.frames(1);
        }
        assertTrue("the monster attacked", Game.player.hp < Game.player.maxHp);
        Tower.create((byte) 1, (byte) 3, monster.posX / 10, monster.posY / 10, 0, 500, Game.player, null, -1);
        Phone.frames(40);
        assertTrue(monster.dead);
    }

    /** Free-for-all with two bots and limit 1 plays until a unit scores, then the menus come back. */
    @Test
    public void b_skirmishEndsAtLimit() throws Exception {
        Phone.keys(-7, -7);
        Phone.await(1);
        Thread.sleep(300);
        Phone.home();
        Phone.keys(54, 53, 56, 56, 54, 56, 54, 56, 56, 56, 56);
        assertEquals(2, Phone.selected().type);
        Phone.keys(53);
        Phone.await(0);
        assertEquals(3, Game.units.size());
        Game game = GameBootstrap.gameLogic;
        for (int i = 0; i < 6000 && game.result == 0; i++) {
            Phone.frames(1);
        }
        assertTrue(game.result != 0);
        Phone.await(1);
        assertEquals(1, GameBootstrap.activeScreen);
    }

    /** In capture the flag the bots take the flags from the bases. */
    @Test
    public void c_botsCarryFlags() throws Exception {
        Thread.sleep(300);
        Phone.home();
        Phone.keys(54, 53, 54, 54, 56, 56, 54, 56, 56, 56, 56, 56);
        assertEquals(2, GameBootstrap.gameState);
        Phone.keys(53);
        Phone.await(0);
        assertEquals(4, Game.units.size());
        for (int i = 0; i < 3000 && Game.baseTeam0.target == null && Game.baseTeam1.target == null; i++) {
            Phone.frames(1);
        }
        BoardUnit carrier = Game.baseTeam0.target != null ? Game.baseTeam0.target : Game.baseTeam1.target;
        assertTrue(carrier != null && carrier.owner != null);
    }

    /** A carrier that is killed leaves the flag on the cell where it fell and comes back without it. */
    @Test
    public void d_killedCarrierDropsFlag() throws Exception {
        Creature flag = Game.baseTeam0.target != null ? Game.baseTeam0 : Game.baseTeam1;
        BoardUnit carrier = flag.target;
        carrier.setHp(0, -1, -1, false, false);
        int x = carrier.posX / 300, y = carrier.posY / 300;
        for (int i = 0; i < 100 && carrier.dead; i++) {
            Phone.frames(1);
        }
        assertTrue(!carrier.dead && flag.target != carrier);
        assertEquals(x, flag.tileX);
        assertEquals(y, flag.tileY);
    }

    /** A unit killed by a trap counts for the unit that laid it. */
    @Test
    public void e_trapKillCounts() throws Exception {
        BoardUnit victim = (BoardUnit) Game.units.elementAt(1);
        for (int i = 0; i < 100 && victim.dead; i++) {
            Phone.frames(1);
        }
        int score = Game.player.score;
        victim.inactive = 1;
        victim.moveTo(victim.tileX, victim.tileY, true);
        victim.setHp(10, -1, -1, false, false);
        Actor.create((byte) 10, victim.tileX, victim.tileY, Game.player, null);
        for (int i = 0; i < 25 && !victim.dead; i++) {
            Phone.frames(1);
        }
        assertTrue(victim.dead);
        assertEquals(score + 1, Game.player.score);
    }

    /** One blast of the player's that kills an enemy and a teammate scores once: the teammate's kill adds nothing. */
    @Test
    public void f_teamKillScoresNothing() throws Exception {
        BoardUnit enemy = (BoardUnit) Game.units.elementAt(1), mate = (BoardUnit) Game.units.elementAt(2);
        for (int i = 0; i < 100 && (enemy.dead || mate.dead); i++) {
            Phone.frames(1);
        }
        int score = Game.player.score;
        enemy.inactive = mate.inactive = 1;
        mate.moveTo(mate.tileX, mate.tileY, true);
        enemy.moveTo(mate.tileX, mate.tileY, true);
        Tower.create((byte) 1, (byte) 1, mate.posX / 10, mate.posY / 10, 0, 500, Game.player, Game.player, -1);
        for (int i = 0; i < 40 && !mate.dead; i++) {
            Phone.frames(1);
        }
        assertTrue(enemy.dead && mate.dead);
        assertEquals(score + 1, Game.player.score);
    }

    /** A shrine on the board ticks with the game and is drawn with it. */
    @Test
    public void g_shrineTicksAndDraws() throws Exception {
        byte x = Game.player.tileX, y = (byte) (Game.player.tileY - 1);
        Game.tiles[x][y].occupant = new Actor2((byte) 6, (byte) 0, x, y, (byte) -1);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 20; i++) {
            GameBootstrap.gameLogic.tick();
            GameBootstrap.gameLogic.paint(g);
        }
        Game.tiles[x][y].occupant = null;
    }

    /** On a capture map without the point that the bots' route leads to, the bots play on. */
    @Test
    public void h_botsPlayWithoutRoutePoint() throws Exception {
        for (int i = Game.mapEvents.size() - 1; i >= 0; i--) {
            if (((MapEvent) Game.mapEvents.elementAt(i)).type == 5) {
                Game.mapEvents.removeElementAt(i);
            }
        }
        BotController.initDistanceMaps();
        for (int i = 0; i < 500; i++) {
            GameBootstrap.gameLogic.tick();
        }
    }

    /** A bot walled in on every side, its second item ready, plays on. */
    @Test
    public void i_walledInBotPlaysOn() throws Exception {
        BoardUnit unit = (BoardUnit) Game.units.elementAt(1);
        unit.moveTo(unit.tileX, unit.tileY, true);
        for (byte dir = 0; dir < 4; dir++) {
            byte x = BotController.stepX(dir, unit.tileX), y = BotController.stepY(dir, unit.tileY);
            if (unit.canEnter(unit.tileX, unit.tileY, dir)) {
                Game.tiles[x][y].occupant = new Actor2((byte) -1, (byte) 0, x, y, (byte) -1);
            }
        }
        unit.inactive = 0;
        unit.secondaryItem = 0;
        unit.stats[0] = 5;
        for (int i = 0; i < 300; i++) {
            unit.owner.moved = true;
            GameBootstrap.gameLogic.tick();
        }
    }
}
