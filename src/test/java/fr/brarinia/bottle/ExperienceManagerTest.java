/*
 * Checks ExperienceManager on a bare player; JUnit builds a new one for each test.
 */
package fr.brarinia.bottle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brarinia.bottle.Modules.ExperienceManager;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class ExperienceManagerTest {
    private final StandInPlayer player = new StandInServer(new File("target")).player("Steve");
    private final ExperienceManager exp = new ExperienceManager(player);

    @Test
    void followsTheCurveAcrossLevelBounds() {
        player.setLevel(16);
        assertEquals(352, exp.getCurrentExp());
        // 351 points end in level 15 with 36 of its 37 points: 315 for levels 0 to 14, plus 36.
        exp.changeExp(-1);
        assertEquals(15, player.getLevel());
        assertEquals(351, exp.getCurrentExp());
        player.setLevel(31);
        // Clears the 36/37 progress left from above, which would otherwise add 118 of level 31's
        // 121 points.
        player.setExp(0);
        assertEquals(1507, exp.getCurrentExp());
        exp.changeExp(-1);
        assertEquals(30, player.getLevel());
        // 1,506 + 122 = 1,628, which is exactly 1,507 plus level 31's 121 points, so the result is
        // level 32 with no progress.
        exp.changeExp(122);
        assertEquals(32, player.getLevel());
        assertEquals(1628, exp.getCurrentExp());
    }

    @Test
    void neverGoesBelowZero() {
        player.setLevel(3);
        exp.changeExp(-1000);
        assertEquals(0, player.getLevel());
        assertEquals(0, exp.getCurrentExp());
    }
}
