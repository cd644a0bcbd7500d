/*
 * Checks CollisionMap's three reach tests: canPassTo for walls, check for sized objects and
 * canWalkObject for wall decorations, each asking whether a standing tile may reach a target. It
 * also checks that adding and then removing solid areas and wall flags leaves the tiles as they
 * were. JUnit builds a fresh map for every test, and the constructor clears the middle of it, so
 * each test sees only the flags it sets itself.
 */
package net.zenverix.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Tiles are flags[x][y]; the helpers put each check's target and standing tile in its own order. */
class CollisionMapTest {

	private final CollisionMap map = new CollisionMap();

	/** Tiles 5..74 laid out as open ground (resetFlags leaves 0x1000000 on every inner tile). */
	CollisionMapTest() {
		for (int x = 5; x < 75; x++) {
			Arrays.fill(map.flags[x], 5, 75, 0);
		}
	}

	/** A wall object of the type and rotation on (10, 10), from (x, y). */
	private boolean wall(int type, int rotation, int x, int y) {
		return map.canPassTo(10, x, y, rotation, type, 10);
	}

	/** A 2 by 3 object on x 20..21, y 30..32 with the given blocked sides (1 N, 2 E, 4 S, 8 W), from (x, y). */
	private boolean area(int sides, int x, int y) {
		return map.check(30, 20, x, 3, sides, 2, y);
	}

	/** A wall decoration of the type and rotation on (40, 40), from (x, y). */
	private boolean decoration(int type, int rotation, int x, int y) {
		return map.canWalkObject(40, 40, y, type, rotation, x);
	}

	@Test
	void wallIsReachedFromItsFaceAndAroundItsEndsUnlessBlocked() {
		map.setWallFlags(10, 0, 10, 0, false); // west wall of (10, 10)
		assertTrue(wall(0, 0, 10, 10) && wall(0, 0, 9, 10) && wall(0, 0, 10, 11) && wall(0, 0, 10, 9));
		assertFalse(wall(0, 0, 11, 10));

		map.setWallFlags(11, 3, 10, 0, false); // south wall of (10, 11)
		map.addSolidArea(false, 1, 1, 10, 9, 0); // an object on (10, 9)
		// (10, 11) is now cut off by its own south wall and (10, 9) is occupied, so neither
		// neighbour reaches the west wall any more.
		assertFalse(wall(0, 0, 10, 11) || wall(0, 0, 10, 9));
		// a corner at rotation 1 is open north and east; the west wall's back on (9, 10) shuts the west
		assertTrue(wall(2, 1, 10, 11) && wall(2, 1, 11, 10));
		assertFalse(wall(2, 1, 9, 10) || wall(2, 1, 10, 9));
		// type 9 heeds walls only
		assertTrue(wall(9, 0, 10, 9));
		assertFalse(wall(9, 0, 10, 11));
	}

	@Test
	void areaIsReachedFromInsideOrFromASideLeftOpen() {
		// These are the inside and one tile past each side of the block: west (19, 31), east (22,
		// 30), south (20, 29) and north (21, 33).
		assertTrue(area(0, 21, 31) && area(0, 19, 31) && area(0, 22, 30) && area(0, 20, 29) && area(0, 21, 33));
		// Diagonal tiles and tiles two away never reach the block.
		assertFalse(area(0, 19, 29) || area(0, 23, 31));
		// Each side bit shuts only the neighbour on that side.
		assertFalse(area(8, 19, 31) || area(2, 22, 30) || area(4, 20, 29) || area(1, 21, 33));
		map.setWallFlags(31, 2, 19, 0, false); // east wall of (19, 31)
		// A wall on the standing tile's facing edge blocks the step even when every side of the
		// area is open.
		assertFalse(area(0, 19, 31));
	}

	@Test
	void decorationIsReachedFromTheSidesItFaces() {
		assertTrue(decoration(8, 0, 40, 41) && decoration(8, 0, 39, 40));
		map.setWallFlags(39, 1, 40, 0, false); // north wall of (40, 39)
		assertFalse(decoration(8, 0, 40, 39));
		// type 6 at rotation 0 faces east and south; type 7 is turned half round
		assertTrue(decoration(6, 0, 41, 40) && decoration(7, 2, 41, 40));
		assertFalse(decoration(6, 0, 39, 40) || decoration(7, 0, 41, 40));
	}

	@Test
	void areasAndWallLayersComeOffAsTheyWentOn() {
		map.addSolidArea(true, 2, 3, 50, 60, 1); // turned: x 50..52, y 60..61
		// The constructor cleared this tile, so the whole value comes from the area.
		assertEquals(0x20100, map.flags[52][61]);
		assertEquals(0, map.flags[50][62] | map.flags[53][60]);
		map.removeSolidArea(1, 2, 50, 60, 3, true);
		assertEquals(0, map.flags[52][61]);
		map.addSolidArea(false, 3, 3, 102, 102, 0); // clipped at the edge
		// Tile 102 lies outside the cleared range, so the 0x1000000 left by resetFlags stays
		// beside the area's 0x100.
		assertEquals(0x1000100, map.flags[102][102]);

		map.setWallFlags(70, 0, 70, 2, true); // a corner with its second layer
		// Each corner flag is set twice, the copy shifted 9 bits up for the second layer. This
		// happens on the tile itself and on its west and north neighbours.
		assertEquals(130 | 130 << 9, map.flags[70][70]);
		assertEquals(8 | 8 << 9, map.flags[69][70]);
		assertEquals(32 | 32 << 9, map.flags[70][71]);
		map.removeWallFlags(0, 2, true, 70, 70);
		assertEquals(0, map.flags[70][70] | map.flags[69][70] | map.flags[70][71]);
	}
}
