/*
 * Keeps a 104 by 104 grid of bit flags per tile and answers reachability questions against it. The
 * set and remove methods OR bits in or mask them out. Walls put a bit on their own tile and the
 * opposite bit on the neighbour across. Solid areas set 0x100 over a rotated rectangle, and
 * markBlocked sets 0x200000. check, canWalkObject and canPassTo read the same grid, testing the
 * candidate tile's bit that faces the target: 8 at x-1, 0x80 at x+1, 2 at y-1 and 0x20 at y+1. The
 * constructor calls resetFlags, which overwrites every cell and discards earlier marks.
 */
package net.zenverix.client.action;

public final class CollisionMap
{
	private final int originX;
	private final int width;
	/**
	 * Indexed [x][y] and public, so outside code reads and writes the same array that the methods
	 * here update.
	 */
	public final int[][] flags;
	/**
	 * Added to every incoming coordinate before indexing; tiles and targets get the same shift, so
	 * comparisons between them are unaffected.
	 */
	private final int padding = 0;
	private final int height;

	/**
	 * Returns true when the tile (tileX, tileY) lies inside the rectangle. It also returns true
	 * when the tile touches one of the rectangle's four sides, provided that tile's wall bit
	 * toward the rectangle and the matching bit of flag are both clear.
	 */
	public boolean check(int startY, int startX, int tileX, int sizeY, int flag,
			int sizeX, int tileY)
	{
		// Far edges of the area.
        final int endY = startY + sizeY - 1;
        // For example, startY 10 with sizeY 2 gives endY 11, so tileY may range over 10..11.
        int endX = startX + sizeX - 1;
        // Tiles inside the rectangle pass with no flag test. The branches below accept only tiles
        // directly beside one side, never diagonal corners, because each also keeps the other
        // coordinate within range.
        if (tileX >= startX && tileX <= endX && tileY >= startY && tileY <= endY)
        {
        	return true;
        } else if (tileX == startX - 1 && tileY >= startY
            && tileY <= endY
            && (flags[tileX][tileY] & 8) == 0
            && (flag & 8) == 0
            ) {
            return true;
        } else if (tileX == endX + 1
            && tileY >= startY
            && tileY <= endY
            && (flags[tileX][tileY] & 0x80) == 0
            && (flag & 2) == 0
            ) {
            return true;
        } else if (tileY == startY - 1
            && tileX >= startX
            && tileX <= endX
            && (flags[tileX][tileY] & 2) == 0
            && (flag & 4) == 0
            ) {
            return true;
        } else if (tileY == endY + 1
            && tileX >= startX
            && tileX <= endX
            && (flags[tileX][tileY] & 0x20) == 0
            && (flag & 1) == 0) {
            return true;
        }

        // For example, startX 5 and sizeX 3 give endX 7, so tile (8, y) with y in range passes
        // only if its 0x80 bit and bit 2 of flag are clear; tile (8, startY - 1) fails.
        return false;
    }

	/**
	 * Returns true for the object's own tile or for an orthogonal neighbour that the type and
	 * rotation leave open, provided that neighbour's bit facing the object is clear; types other
	 * than 6, 7 and 8 accept only the own tile.
	 */
	public boolean canWalkObject(int objectX, int objectY, int tileY, int type,
			int rotation, int tileX) {
		// This runs before padding, which does not matter because both pairs get the same offset.
		if (tileX == objectX && tileY == objectY)
			return true;
		
		objectX += padding;
		objectY += padding;
		tileX += padding;
		tileY += padding;

		if (type == 6 || type == 7) {
			// Type 7 is treated as type 6 turned by half a turn: rotation 3 gives (3 + 2) & 3 = 1,
			// so its open sides are x-1 and y-1.
			if (type == 7)
				rotation = rotation + 2 & 3;
			// Each rotation opens two adjacent sides: 0 opens x+1 and y-1, 1 opens x-1 and y-1, 2
			// opens x-1 and y+1, 3 opens x+1 and y+1.
			if (rotation == 0) {
				if (tileX == objectX + 1 && tileY == objectY
						&& (flags[tileX][tileY] & 0x80) == 0)
					return true;
				if (tileX == objectX && tileY == objectY - 1
						&& (flags[tileX][tileY] & 2) == 0)
					return true;
			} else if (rotation == 1) {
				if (tileX == objectX - 1 && tileY == objectY
						&& (flags[tileX][tileY] & 8) == 0)
					return true;
				if (tileX == objectX && tileY == objectY - 1
						&& (flags[tileX][tileY] & 2) == 0)
					return true;
			} else if (rotation == 2) {
				if (tileX == objectX - 1 && tileY == objectY
						&& (flags[tileX][tileY] & 8) == 0)
					return true;
				if (tileX == objectX && tileY == objectY + 1
						&& (flags[tileX][tileY] & 0x20) == 0)
					return true;
			} else if (rotation == 3) {
				if (tileX == objectX + 1 && tileY == objectY
						&& (flags[tileX][tileY] & 0x80) == 0)
					return true;
				if (tileX == objectX && tileY == objectY + 1
						&& (flags[tileX][tileY] & 0x20) == 0)
					return true;

			}
		}

		// Type 8 accepts any of the four orthogonal neighbours whose facing bit is clear.
		if (type == 8) {
			if (tileX == objectX && tileY == objectY + 1
					&& (flags[tileX][tileY] & 0x20) == 0)
				return true;
			if (tileX == objectX && tileY == objectY - 1
					&& (flags[tileX][tileY] & 2) == 0)
				return true;
			if (tileX == objectX - 1 && tileY == objectY
					&& (flags[tileX][tileY] & 8) == 0)
				return true;
			if (tileX == objectX + 1 && tileY == objectY
					&& (flags[tileX][tileY] & 0x80) == 0)
				return true;
		}

		return false;
	}
	
	/**
	 * Sizes swap for rotations 1 and 3, so xSize 2 and ySize 3 at rotation 1 cover 3 columns by 2
	 * rows; cells outside 0..103 are skipped rather than written.
	 */
	public void addSolidArea(boolean blocking, int xSize, int ySize, int posXStart,
			int posYStart, int rotation) {
		// 0x100 marks the cell solid, and 0x20000 is added only for blocking areas; canPassTo's
		// masks test 0x100 but not 0x20000.
		int areaFlags = 256;
		if (blocking)
			areaFlags += 0x20000;
		posXStart += padding;
		posYStart += padding;
		if (rotation == 1 || rotation == 3) {
			int temp = xSize;
			xSize = ySize;
			ySize = temp;
		}

		for (int posX = posXStart; posX < posXStart + xSize; posX++) {
			if (posX >= 0 && posX < 104) {
				for (int posY = posYStart; posY < posYStart + ySize; posY++) {
					if (posY >= 0 && posY < 104)
						addFlags(posX, posY, areaFlags);
				}
			}
		}
	}

	/**
	 * Clears the rectangle that addSolidArea sets, with the parameters in a different order. Bits
	 * are not counted, so where two areas overlap, removing one also clears the shared cells of
	 * the other.
	 */
	public void removeSolidArea(int rotation, int xSize, int posXStart, int posYStart,
			int ySize, boolean blocking) {
		int areaFlags = 256;
		if (blocking)
			areaFlags += 0x20000;
		posXStart += padding;
		posYStart += padding;
		if (rotation == 1 || rotation == 3) {
			int temp = xSize;
			xSize = ySize;
			ySize = temp;
		}

		for (int posX = posXStart; posX < posXStart + xSize; posX++) {
			if (posX >= 0 && posX < 104) {
				for (int posY = posYStart; posY < posYStart + ySize; posY++) {
					if (posY >= 0 && posY < 104)
						clearFlags(areaFlags, posX, posY);
				}
			}
		}
	}
	
	/**
	 * Undoes setWallFlags for the same type, rotation and data flag by clearing the same bits on
	 * the same tile and neighbours. Neighbour cells are not clipped, so the neighbour each branch
	 * touches must lie within 0..103.
	 */
	public void removeWallFlags(int rotation, int type, boolean data, int posX,
			int posY) {
		posY += padding;
		posX += padding;
		
		if (type == 0) {
			if (rotation == 0) {
				clearFlags(128, posX, posY);
				clearFlags(8, posX - 1, posY);
			}
			if (rotation == 1) {
				clearFlags(2, posX, posY);
				clearFlags(32, posX, posY + 1);
			}
			if (rotation == 2) {
				clearFlags(8, posX, posY);
				clearFlags(128, posX + 1, posY);
			}
			if (rotation == 3) {
				clearFlags(32, posX, posY);
				clearFlags(2, posX, posY - 1);
			}
		}
		if (type == 1 || type == 3) {
			if (rotation == 0) {
				clearFlags(1, posX, posY);
				clearFlags(16, posX - 1, posY + 1);
			}
			if (rotation == 1) {
				clearFlags(4, posX, posY);
				clearFlags(64, posX + 1, posY + 1);
			}
			if (rotation == 2) {
				clearFlags(16, posX, posY);
				clearFlags(1, posX + 1, posY - 1);
			}
			if (rotation == 3) {
				clearFlags(64, posX, posY);
				clearFlags(4, posX - 1, posY - 1);
			}
		}
		if (type == 2) {
			if (rotation == 0) {
				clearFlags(130, posX, posY);
				clearFlags(8, posX - 1, posY);
				clearFlags(32, posX, posY + 1);
			}
			if (rotation == 1) {
				clearFlags(10, posX, posY);
				clearFlags(32, posX, posY + 1);
				clearFlags(128, posX + 1, posY);
			}
			if (rotation == 2) {
				clearFlags(40, posX, posY);
				clearFlags(128, posX + 1, posY);
				clearFlags(2, posX, posY - 1);
			}
			if (rotation == 3) {
				clearFlags(160, posX, posY);
				clearFlags(2, posX, posY - 1);
				clearFlags(8, posX - 1, posY);
			}
		}
		if (data) {
			if (type == 0) {
				if (rotation == 0) {
					clearFlags(65536, posX, posY);
					clearFlags(4096, posX - 1, posY);
				}
				if (rotation == 1) {
					clearFlags(1024, posX, posY);
					clearFlags(16384, posX, posY + 1);
				}
				if (rotation == 2) {
					clearFlags(4096, posX, posY);
					clearFlags(65536, posX + 1, posY);
				}
				if (rotation == 3) {
					clearFlags(16384, posX, posY);
					clearFlags(1024, posX, posY - 1);
				}
			}
			if (type == 1 || type == 3) {
				if (rotation == 0) {
					clearFlags(512, posX, posY);
					clearFlags(8192, posX - 1, posY + 1);
				}
				if (rotation == 1) {
					clearFlags(2048, posX, posY);
					clearFlags(32768, posX + 1, posY + 1);
				}
				if (rotation == 2) {
					clearFlags(8192, posX, posY);
					clearFlags(512, posX + 1, posY - 1);
				}
				if (rotation == 3) {
					clearFlags(32768, posX, posY);
					clearFlags(2048, posX - 1, posY - 1);
				}
			}
			if (type == 2) {
				if (rotation == 0) {
					clearFlags(66560, posX, posY);
					clearFlags(4096, posX - 1, posY);
					clearFlags(16384, posX, posY + 1);
				}
				if (rotation == 1) {
					clearFlags(5120, posX, posY);
					clearFlags(16384, posX, posY + 1);
					clearFlags(65536, posX + 1, posY);
				}
				if (rotation == 2) {
					clearFlags(20480, posX, posY);
					clearFlags(65536, posX + 1, posY);
					clearFlags(1024, posX, posY - 1);
				}
				if (rotation == 3) {
					clearFlags(81920, posX, posY);
					clearFlags(1024, posX, posY - 1);
					clearFlags(4096, posX - 1, posY);
				}
			}
		}
	}

	/**
	 * The mask 0xdfffff clears 0x200000 and also every bit above 0xFFFFFF, including the 0x1000000
	 * that resetFlags puts on interior tiles.
	 */
	public void unmarkBlocked(int posY, int posX) {
		posY += padding;
		posX += padding;
		flags[posX][posY] &= 0xdfffff;
	}

	/**
	 * Sets bit 0x200000, which every mask in canPassTo's type 0 and 2 branches tests.
	 */
	public void markBlocked(int posY, int posX) {
		posY += padding;
		posX += padding;
		flags[posX][posY] |= 0x200000;
	}

	private void addFlags(int x, int y, int flags) {
		this.flags[x][y] |= flags;
	}

	/**
	 * Border cells get 0xFFFFFF, every bit through 0x800000, so every wall, solid and blocked test
	 * fails there; interior cells get only 0x1000000.
	 */
	public void resetFlags() {
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				if (x == 0 || y == 0 || x == 103 || y == 103)
					flags[x][y] = 16777215;
				else
					flags[x][y] = 16777216;
			}
		}
	}

	/**
	 * The argument order (flags, x, y) differs from addFlags. Subtracting from 0xFFFFFF gives a
	 * mask with no bits above bit 23, so any clear also removes the interior 0x1000000.
	 */
	private void clearFlags(int flags, int x, int y) {
		this.flags[x][y] &= 16777215 - flags;
	}

	/**
	 * resetFlags and the area methods bound their loops with the literal 104, not with width or
	 * height.
	 */
	public CollisionMap()
	{
		originX = 0;
		width = 104;
		height = 104;
		flags = new int[width][height];
		resetFlags();
	}

	/**
	 * Type 0 sets one bit on the tile and the opposite bit on the orthogonal neighbour across it.
	 * Types 1 and 3 pair bits with a diagonal neighbour. Type 2 sets two bits on the tile and one
	 * on each of two neighbours.
	 */
	public void setWallFlags(int posY, int rotation, int posX, int type,
			boolean data) {
		posY += padding;
		posX += padding;
		if (type == 0) {
			if (rotation == 0) {
				addFlags(posX, posY, 128);
				addFlags(posX - 1, posY, 8);
			}
			if (rotation == 1) {
				addFlags(posX, posY, 2);
				addFlags(posX, posY + 1, 32);
			}
			if (rotation == 2) {
				addFlags(posX, posY, 8);
				addFlags(posX + 1, posY, 128);
			}
			if (rotation == 3) {
				addFlags(posX, posY, 32);
				addFlags(posX, posY - 1, 2);
			}
		}
		if (type == 1 || type == 3) {
			if (rotation == 0) {
				addFlags(posX, posY, 1);
				addFlags(posX - 1, posY + 1, 16);
			}
			if (rotation == 1) {
				addFlags(posX, posY, 4);
				addFlags(posX + 1, posY + 1, 64);
			}
			if (rotation == 2) {
				addFlags(posX, posY, 16);
				addFlags(posX + 1, posY - 1, 1);
			}
			if (rotation == 3) {
				addFlags(posX, posY, 64);
				addFlags(posX - 1, posY - 1, 4);
			}
		}
		if (type == 2) {
			if (rotation == 0) {
				addFlags(posX, posY, 130);
				addFlags(posX - 1, posY, 8);
				addFlags(posX, posY + 1, 32);
			}
			if (rotation == 1) {
				addFlags(posX, posY, 10);
				addFlags(posX, posY + 1, 32);
				addFlags(posX + 1, posY, 128);
			}
			if (rotation == 2) {
				addFlags(posX, posY, 40);
				addFlags(posX + 1, posY, 128);
				addFlags(posX, posY - 1, 2);
			}
			if (rotation == 3) {
				addFlags(posX, posY, 160);
				addFlags(posX, posY - 1, 2);
				addFlags(posX - 1, posY, 8);
			}
		}
		// The data bits repeat the wall pattern shifted left by 9, for example 130 << 9 = 66560
		// and 8 << 9 = 4096.
		if (data) {
			if (type == 0) {
				if (rotation == 0) {
					addFlags(posX, posY, 65536);
					addFlags(posX - 1, posY, 4096);
				}
				if (rotation == 1) {
					addFlags(posX, posY, 1024);
					addFlags(posX, posY + 1, 16384);
				}
				if (rotation == 2) {
					addFlags(posX, posY, 4096);
					addFlags(posX + 1, posY, 65536);
				}
				if (rotation == 3) {
					addFlags(posX, posY, 16384);
					addFlags(posX, posY - 1, 1024);
				}
			}
			if (type == 1 || type == 3) {
				if (rotation == 0) {
					addFlags(posX, posY, 512);
					addFlags(posX - 1, posY + 1, 8192);
				}
				if (rotation == 1) {
					addFlags(posX, posY, 2048);
					addFlags(posX + 1, posY + 1, 32768);
				}
				if (rotation == 2) {
					addFlags(posX, posY, 8192);
					addFlags(posX + 1, posY - 1, 512);
				}
				if (rotation == 3) {
					addFlags(posX, posY, 32768);
					addFlags(posX - 1, posY - 1, 2048);
				}
			}
			if (type == 2) {
				if (rotation == 0) {
					addFlags(posX, posY, 66560);
					addFlags(posX - 1, posY, 4096);
					addFlags(posX, posY + 1, 16384);
				}
				if (rotation == 1) {
					addFlags(posX, posY, 5120);
					addFlags(posX, posY + 1, 16384);
					addFlags(posX + 1, posY, 65536);
				}
				if (rotation == 2) {
					addFlags(posX, posY, 20480);
					addFlags(posX + 1, posY, 65536);
					addFlags(posX, posY - 1, 1024);
				}
				if (rotation == 3) {
					addFlags(posX, posY, 81920);
					addFlags(posX, posY - 1, 1024);
					addFlags(posX - 1, posY, 4096);
				}
			}
		}
	}

	/**
	 * Decides whether a step from one tile to an adjacent tile reaches a wall object of the given
	 * type and rotation.
	 */
	public boolean canPassTo(int wallX, int tileX, int tileY, int rotation, int type, int wallY) {
		if (tileX == wallX && tileY == wallY)
			return true;
		tileX += padding;
		wallX += padding;
		wallY += padding;
		tileY += padding;
		// Type 0 leaves one side open with no test and checks the two perpendicular sides.
		// Rotation 0, for instance, accepts x-1 untested and accepts y±1 only when the facing bit
		// and the 0x1280100 bits are clear; x+1 is refused.
		if (type == 0) {
			if (rotation == 0) {
				if (tileX == wallX - 1 && tileY == wallY)
					return true;
				// Every mask here is one wall bit combined with 0x1280100, so the tile must also
				// be clear of the bits added by addSolidArea, markBlocked and resetFlags.
				if (tileX == wallX && tileY == wallY + 1
						&& (flags[tileX][tileY] & 0x1280120) == 0)
					return true;
				if (tileX == wallX && tileY == wallY - 1
						&& (flags[tileX][tileY] & 0x1280102) == 0)
					return true;
			} else if (rotation == 1) {
				if (tileX == wallX && tileY == wallY + 1)
					return true;
				if (tileX == wallX - 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280108) == 0)
					return true;
				if (tileX == wallX + 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280180) == 0)
					return true;
			} else if (rotation == 2) {
				if (tileX == wallX + 1 && tileY == wallY)
					return true;
				if (tileX == wallX && tileY == wallY + 1
						&& (flags[tileX][tileY] & 0x1280120) == 0)
					return true;
				if (tileX == wallX && tileY == wallY - 1
						&& (flags[tileX][tileY] & 0x1280102) == 0)
					return true;
			} else if (rotation == 3) {
				if (tileX == wallX && tileY == wallY - 1)
					return true;
				if (tileX == wallX - 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280108) == 0)
					return true;
				if (tileX == wallX + 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280180) == 0)
					return true;
			}
		}

		// Type 2 leaves two adjacent sides open with no test, x-1 and y+1 for rotation 0, and
		// checks the other two sides.
		if (type == 2) {
			if (rotation == 0) {
				if (tileX == wallX - 1 && tileY == wallY)
					return true;
				if (tileX == wallX && tileY == wallY + 1)
					return true;
				if (tileX == wallX + 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280180) == 0)
					return true;
				if (tileX == wallX && tileY == wallY - 1
						&& (flags[tileX][tileY] & 0x1280102) == 0)
					return true;
			} else if (rotation == 1) {
				if (tileX == wallX - 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280108) == 0)
					return true;
				if (tileX == wallX && tileY == wallY + 1)
					return true;
				if (tileX == wallX + 1 && tileY == wallY)
					return true;
				if (tileX == wallX && tileY == wallY - 1
						&& (flags[tileX][tileY] & 0x1280102) == 0)
					return true;
			} else if (rotation == 2) {
				if (tileX == wallX - 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280108) == 0)
					return true;
				if (tileX == wallX && tileY == wallY + 1
						&& (flags[tileX][tileY] & 0x1280120) == 0)
					return true;
				if (tileX == wallX + 1 && tileY == wallY)
					return true;
				if (tileX == wallX && tileY == wallY - 1)
					return true;
			} else if (rotation == 3) {
				if (tileX == wallX - 1 && tileY == wallY)
					return true;
				if (tileX == wallX && tileY == wallY + 1
						&& (flags[tileX][tileY] & 0x1280120) == 0)
					return true;
				if (tileX == wallX + 1 && tileY == wallY
						&& (flags[tileX][tileY] & 0x1280180) == 0)
					return true;
				if (tileX == wallX && tileY == wallY - 1) {
					return true;
				}
			}
		}
		// Type 9 checks only the single wall bit facing back, with no object or other bits.
		if (type == 9) {
			if (tileX == wallX && tileY == wallY + 1 && (flags[tileX][tileY] & 0x20) == 0)
				return true;
			if (tileX == wallX && tileY == wallY - 1 && (flags[tileX][tileY] & 2) == 0)
				return true;
			if (tileX == wallX - 1 && tileY == wallY && (flags[tileX][tileY] & 8) == 0)
				return true;
			if (tileX == wallX + 1 && tileY == wallY && (flags[tileX][tileY] & 0x80) == 0)
				return true;
		}

		// Types other than 0, 2 and 9, and tiles more than one step away, fall through to false.
		return false;
	}
}
