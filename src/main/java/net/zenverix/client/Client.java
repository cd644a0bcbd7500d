/*
 * Holds the state that the panels, the login camera, the caches and the sound share, and drives it
 * all through RenderTarget's thread. startUp loads the five caches in CacheRequest order, then the
 * sprites, fonts and tab icons, then the sound and the login camera, and lays out the buffers and
 * panels last. tick and drawFrame use those panels and the camera path, so they rely on startUp
 * having run first. Each frame, drawFrame redoes the layout if the display mode or width changed,
 * clears the game buffer, lets the panels draw into it and copies it to the screen.
 */
package net.zenverix.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.zenverix.client.a.a.AudioOutput;
import net.zenverix.client.archive.ArchiveIndex;
import net.zenverix.client.cache.CacheLoader;
import net.zenverix.client.cache.FileUtil;
import net.zenverix.client.camera.CameraPath;
import net.zenverix.client.entity.Npc;
import net.zenverix.client.font.PixelFont;
import net.zenverix.client.game.player.Player;
import net.zenverix.client.midi.MidiPlayer;
import net.zenverix.client.panel.PanelBase;
import net.zenverix.client.panel.inventory.InventoryPanel;
import net.zenverix.client.panel.inventory.OrbPanel;
import net.zenverix.client.sprite.Canvas;
import net.zenverix.client.sprite.IndexedSprite;
import net.zenverix.client.sprite.SpriteCache;
import net.zenverix.client.sprite.SpriteEntry;
import net.zenverix.client.util.linked.NodeList;

/**
 * The game client: what the panels, the login camera, the caches and the sound read and write.
 * Its constructor stays cheap, as GlyphFont creates one for its component; its thread loads the
 * caches, the sprites and the fonts, starts the sound, and then runs the loop.
 */
@SuppressWarnings("serial")
public class Client extends RenderTarget {

	// The screen and the loop

	public static int screenWidth = 765;

	/**
	 * The width the layout is built for. layOut copies it to screenWidth, and drawFrame redoes the
	 * layout when the two differ.
	 */
	public int clientWidth = 765;

	public int canvasWidth = 765;

	/**
	 * Counts ticks; tick adds one on each pass of the loop, which runs every 20 ms.
	 */
	public static int loopCycle;

	/**
	 * The drawing context of gameBuffer's image, made anew by layOut. In fixed mode drawFrame
	 * copies the minimap buffer through it.
	 */
	public Graphics graphics;

	public GraphicsBuffer panelBuffer;

	/**
	 * layOut sets gameBuffer, screenArea and gameTarget to one and the same buffer, and likewise
	 * panelBuffer and panelTarget.
	 */
	public GraphicsBuffer gameBuffer;

	public GraphicsBuffer minimapArea;

	public GraphicsBuffer screenArea;

	public GraphicsBuffer panelTarget;

	public GraphicsBuffer gameTarget;

	public PixelFont coinFont;

	public PixelFont counterFont;

	public GlyphFont orbFont;

	// Sprites (Client.sprites is the array SpriteCache.load fills)

	public static SpriteEntry[] sprites;

	public IndexedSprite[] tabIcons = new IndexedSprite[14];

	public SpriteEntry compassSprite;

	public SpriteEntry minimapSprite;

	public SpriteEntry itemDotSprite;

	public SpriteEntry npcDotSprite;

	public SpriteEntry playerDotSprite;

	public SpriteEntry contactDotSprite;

	public SpriteEntry listedDotSprite;

	public SpriteEntry teamDotSprite;

	public SpriteEntry hintSprite;

	public SpriteEntry flagSprite;

	/**
	 * Filled from the eight sprite slots 581 to 588 once the sprites have loaded.
	 */
	public SpriteEntry[] rankIcons = new SpriteEntry[8];

	// Session, before any login

	public static boolean loggedIn;

	private static String currentUsername;

	/**
	 * One instance for the whole program, reached through getSettings.
	 */
	private static final Settings settings = new Settings();

	private static final Session session = new Session();

	private RenderMode renderMode = RenderMode.LIMITED_ICONS;

	public static String getCurrentUsername() {
		return currentUsername;
	}

	public static Settings getSettings() {
		return settings;
	}

	public static Session getSession() {
		return session;
	}

	public RenderMode getRenderMode() {
		return renderMode;
	}

	// Caches

	public boolean loadingCache;

	/**
	 * One flag per CacheRequest index, 0 to 4, written through setCacheLoaded.
	 */
	final boolean[] cacheLoaded = new boolean[5];

	public void setLoadingText(int progress, String text) {
		setLoadingProgress(progress, new String[] { text });
	}

	/**
	 * Draws the progress bar, filled to progress out of 100, with the text under it.
	 */
	public void setLoadingProgress(int progress, String[] text) {
		// getGraphics gives null while the component cannot be drawn, and then nothing is drawn.
		Graphics g = getGameComponent().getGraphics();
		if (g == null) {
			return;
		}
		// The box starts 152 pixels left of the centre: with clientWidth 765, x is 382 - 152 =
		// 230.
		int x = clientWidth / 2 - 152;
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, clientWidth, 503);
		g.setColor(Color.RED);
		g.drawRect(x, 200, 303, 33);
		// Each percent fills 3 pixels, so 100 fills 300 pixels inside the 303-wide box.
		g.fillRect(x + 2, 202, progress * 3, 30);
		g.setColor(Color.WHITE);
		for (int i = 0; i < text.length; i++) {
			// Each line is centred on x + 152, the middle of the box, and sits 16 pixels below the
			// line before it.
			g.drawString(text[i], x + 152 - g.getFontMetrics().stringWidth(text[i]) / 2, 252 + i * 16);
		}
		// The context came from getGraphics, so it is released here.
		g.dispose();
	}

	public void setCacheLoaded(int index, boolean loaded) {
		// The index must be 0 to 4, or an ArrayIndexOutOfBoundsException is thrown.
		cacheLoaded[index] = loaded;
	}

	/**
	 * Shows the lines in an error dialog that does not hold up the caller.
	 */
	public static void showError(String[] lines) {
		for (String line : lines) {
			System.err.println(line);
		}
		JDialog dialog = new JOptionPane(lines, JOptionPane.ERROR_MESSAGE).createDialog(null);
		// The dialog is not modal, so the call returns at once while the dialog stays up; the
		// lines have also gone to standard error.
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	// The thread

	MidiPlayer midiPlayer;

	CameraPath cameraPath;

	InventoryPanel inventoryPanel;

	OrbPanel orbPanel;

	private DisplayMode layoutMode;

	AudioOutput audioOutput;

	@Override
	void startUp() {
		// loadingCache is true only while the five caches load, one after another in CacheRequest
		// order.
		loadingCache = true;
		for (CacheRequest request : CacheRequest.values()) {
			CacheLoader.loadCache(this, request);
		}
		loadingCache = false;
		SpriteCache.load();
		// The sprite fields are only set when sprites is non-null after loading. tick and
		// drawFrame skip the panels on the same check.
		if (sprites != null) {
			// Ten fixed, consecutive slots, 571 to 580, give the minimap and compass sprites; the
			// eight slots after them become rankIcons.
			compassSprite = sprites[571];
			minimapSprite = sprites[572];
			itemDotSprite = sprites[573];
			npcDotSprite = sprites[574];
			playerDotSprite = sprites[575];
			contactDotSprite = sprites[576];
			listedDotSprite = sprites[577];
			teamDotSprite = sprites[578];
			hintSprite = sprites[579];
			flagSprite = sprites[580];
			System.arraycopy(sprites, 581, rankIcons, 0, 8);
		}
		// The fonts and tabs files are read from CACHE_0's folder. When readFileBytes gives null,
		// the matching fields stay null.
		byte[] fonts = FileUtil.readFileBytes(new File(CacheRequest.CACHE_0.getDirectory(), "fonts"));
		if (fonts != null) {
			ArchiveIndex archive = new ArchiveIndex(fonts);
			coinFont = new PixelFont(false, "coins", archive);
			counterFont = new PixelFont(false, "counter", archive);
		}
		byte[] tabs = FileUtil.readFileBytes(new File(CacheRequest.CACHE_0.getDirectory(), "tabs"));
		if (tabs != null) {
			ArchiveIndex archive = new ArchiveIndex(tabs);
			// All 14 tabIcons come from the archive's tabs group, one per index.
			for (int i = 0; i < tabIcons.length; i++) {
				tabIcons[i] = new IndexedSprite(archive, "tabs", i);
			}
		}
		// A failure here only prints its stack trace and leaves orbFont null, so startUp carries
		// on.
		try {
			orbFont = new GlyphFont(getGameComponent(), Font.DIALOG, Font.PLAIN, 11, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		midiPlayer = new MidiPlayer();
		midiPlayer.resetChannel(midiVolume);
		audioOutput = new AudioOutput();
		cameraPath = new CameraPath(this);
		// The login camera supplies the plane and the region shown first.
		plane = cameraPath.level;
		loadRegion(cameraPath.regionX, cameraPath.regionY);
		// This runs last because it needs clientWidth and the display mode, and it creates the
		// panels that tick and drawFrame use.
		layOut();
	}

	/**
	 * Sizes the screen and places the panels for the display mode: fixed is 765x503, the side
	 * tabs and the minimap in buffers of their own; the other mode is clientWidth x 600, the panels
	 * drawn straight onto the screen at the right edge.
	 */
	void layOut() {
		// Kept so that drawFrame can spot a change of mode.
		layoutMode = PanelBase.getState();
		screenWidth = clientWidth;
		boolean fixed = layoutMode == DisplayMode.FIXED;
		int height = fixed ? 503 : 600;
		gameBuffer = screenArea = gameTarget = new GraphicsBuffer(clientWidth, height);
		graphics = gameBuffer.image.getGraphics();
		panelBuffer = panelTarget = new GraphicsBuffer(249, 335);
		minimapArea = new GraphicsBuffer(249, 168);
		// In fixed mode the inventory panel is at 516, 168 and is 249 by 335. In the other mode at
		// width 800 it is at 559, 265 and is 241 by 335, flush with the bottom and right edges.
		inventoryPanel = new InventoryPanel(fixed ? 516 : clientWidth - 241, height - 335, fixed ? 249 : 241, 335);
		// In fixed mode the orb panel is at 516, 0 and is 249 by 168. In the other mode at width
		// 800 it is at 627, 0 and is 173 by 168.
		orbPanel = new OrbPanel(fixed ? 516 : clientWidth - 173, 0, fixed ? 249 : 173, 168);
	}

	/**
	 * Hands the mouse to the panels it is over, and moves the login camera along its path.
	 */
	@Override
	void tick() {
		loopCycle++;
		// The camera path only moves while no one is logged in.
		if (!loggedIn) {
			cameraPath.advance();
		}
		if (sprites != null) {
			DisplayMode mode = PanelBase.getState();
			// Both panels get the mode read once for this tick. Each handles input only when the
			// mouse is over it, so both can act in the same tick.
			if (inventoryPanel.hitTest(this, mode)) {
				inventoryPanel.handleClick(this, mode);
			}
			if (orbPanel.hitTest(this, mode)) {
				orbPanel.processInput(this);
			}
		}
		// The click is cleared after every tick, so a press is handled at most once, by the tick
		// that follows it.
		mouseClick = 0;
	}

	@Override
	void drawFrame() {
		// The layout is rebuilt before anything draws when the mode changes or clientWidth moves.
		if (PanelBase.getState() != layoutMode || clientWidth != screenWidth) {
			layOut();
		}
		// Every new GraphicsBuffer binds itself, so after layOut the minimap buffer, made last, is
		// the bound one. gameBuffer is therefore bound again here before the panels draw.
		gameBuffer.bind();
		// Filling with 0 clears the frame to black.
		Arrays.fill(gameBuffer.pixels, 0);
		if (sprites != null) {
			inventoryPanel.draw(this);
			orbPanel.draw(this);
			if (layoutMode == DisplayMode.FIXED) {
				// Only fixed mode keeps the minimap in its own buffer. It is copied onto
				// gameBuffer's image at the orb panel's origin, and drawGraphics takes y first.
				minimapArea.drawGraphics(orbPanel.getOriginY(), graphics, orbPanel.getOriginX());
			}
		}
		gameBuffer.drawOnto(getGameComponent(), 0, 0, false);
	}

	@Override
	void shutDown() {
		// Runs once, after the loop ends; both of these were created in startUp.
		midiPlayer.release();
		audioOutput.close();
	}

	@Override
	public void paint(Graphics g) {
		// gameBuffer is null until layOut first runs, so an early repaint draws nothing.
		if (gameBuffer != null) {
			gameBuffer.drawGraphics(0, g, 0);
		}
	}

	// Audio

	public static int sampleRate = 8000;

	public static boolean loopMusic = true;

	public static int midiVolume = 256;

	public static int[] channelVolumes = new int[16];

	public static boolean musicEnabled = true;

	public static void onMidiError() {
		// Music is turned off after a MIDI failure.
		musicEnabled = false;
	}

	// Tabs, interfaces and the menu

	public static int[] tabInterfaceIds = new int[16];

	static {
		// Every tab starts at -1, as overlayInterfaceId does.
		Arrays.fill(tabInterfaceIds, -1);
		// The interfaces up to the highest id the panels read (8135)
		Resources.cache = Resources.table = new Resources[8136];
		// Both names point at one array, filled so that every id from 0 to 8135 starts with a
		// Resources whose text is empty and no slot starts null.
		Arrays.setAll(Resources.table, id -> new Resources());
	}

	public static int selectedTab = 3;

	public static int activeTab;

	public static void setSelectedTab(int tab) {
		selectedTab = tab;
	}

	public static void setActiveTab(int tab) {
		activeTab = tab;
	}

	public int overlayInterfaceId = -1;

	public Popup activePopup = new Popup();

	public boolean menuOpen;

	public int menuArea;

	public int menuActionCount;

	/**
	 * There is room for 500 actions. menuActionCount says how many are in use, and the names and
	 * ids of one action share an index.
	 */
	public String[] menuActionNames = new String[500];

	public int[] menuActionIds = new int[500];

	/**
	 * Draws the interface's text with its top left at x, y.
	 */
	public void drawInterface(int scroll, int x, Resources resources, int y) {
		if (resources != null) {
			// The text is moved up by scroll and drawn in white.
			orbFont.drawText(resources.text, x, y - scroll, 0xffffff, false);
		}
	}

	/**
	 * Draws the open menu at the mouse, in the raster of the panel it was opened over (1 the side
	 * tabs, 3 the minimap): a box with its actions, the last first.
	 */
	public void drawMenu() {
		// Any menuArea other than 1 uses the orb panel.
		PanelBase panel = menuArea == 1 ? inventoryPanel : orbPanel;
		boolean fixed = PanelBase.isDefaultState();
		// When isDefaultState is true, the panel has a raster of its own, so the mouse position is
		// made relative to the panel's origin.
		int x = mouseX - (fixed ? panel.getOriginX() : 0);
		int y = mouseY - (fixed ? panel.getOriginY() : 0);
		int width = 0;
		for (int i = 0; i < menuActionCount; i++) {
			width = Math.max(width, orbFont.getStringWidth(menuActionNames[i]));
		}
		// Each action takes 15 pixels, plus 2 pixels at the top and 2 at the bottom, so 3 actions
		// give a height of 49.
		int height = menuActionCount * 15 + 4;
		Canvas.fillRect(height, y, x, 0x5d5447, width + 8);
		// The black inner fill is 1 pixel in on each side, which leaves a 1-pixel outline in
		// 0x5d5447.
		Canvas.fillRect(height - 2, y + 1, x + 1, 0, width + 6);
		for (int i = 0; i < menuActionCount; i++) {
			// Row 0 shows the action with the highest index, so the actions appear in reverse
			// order.
			orbFont.drawText(menuActionNames[menuActionCount - 1 - i], x + 4, y + 2 + i * 15, 0xffffff, false);
		}
	}

	// Mouse

	public int getClickButton() {
		return mouseClick;
	}

	public boolean isHovering(boolean click, SpriteEntry sprite, int x, int y) {
		// The right and bottom edges are excluded: a 20-wide sprite at x 100 covers 100 to 119.
		return mouseX >= x && mouseX < x + sprite.width && mouseY >= y && mouseY < y + sprite.height;
	}

	public boolean isMouseOver(boolean click, SpriteEntry sprite, int x, int y) {
		return isHovering(click, sprite, x, y);
	}

	public boolean isMouseInCircle(int centerX, int centerY, int radius) {
		int dx = mouseX - centerX;
		int dy = mouseY - centerY;
		// Squared distances are compared, so no square root is taken, and the edge counts as
		// inside. For example, centre 10, 10, radius 5 and mouse 13, 14 give 9 + 16 = 25, which is
		// inside.
		return dx * dx + dy * dy <= radius * radius;
	}

	// The world and the minimap

	public int plane;

	public int regionX;

	public int regionY;

	public int baseX;

	public int baseY;

	public int cameraX;

	public int cameraY;

	public int cameraZ;

	public int cameraYaw;

	public int cameraPitch;

	public static Player localPlayer = new Player(null, 0, 0);

	public static FriendEntry[] friendEntries = new FriendEntry[0];

	public int npcCount;

	/**
	 * Room for 16384 NPCs and 2048 players; npcCount and playerCount give how many entries are in
	 * use.
	 */
	public Npc[] npcs = new Npc[16384];

	public int[] npcIndices = new int[16384];

	public int playerCount;

	public Player[] players = new Player[2048];

	public int[] playerIndices = new int[2048];

	public int contactCount;

	public long[] contactNameHashes = new long[200];

	public int[] contactWorlds = new int[200];

	public int[] skillExperience = new int[25];

	public int[] currentLevels = new int[25];

	/**
	 * 4 planes of 104 by 104 tiles. refreshRegion replaces the whole array.
	 */
	public NodeList[][][] groundItems = new NodeList[4][104][104];

	public int mapIconCount;

	public int[] mapIconX = new int[1000];

	public int[] mapIconY = new int[1000];

	public SpriteEntry[] mapIconSprites = new SpriteEntry[1000];

	public int hintType;

	public int hintNpcIndex;

	public int hintPlayerIndex;

	public int hintTileX;

	public int hintTileY;

	public int destinationX;

	public int destinationY;

	public int minimapState;

	public int minimapAngle;

	public int minimapAngleOffset;

	public int minimapZoom;

	public int[] compassLineStarts = new int[33];

	public int[] compassLineWidths = new int[33];

	public int[] minimapLineStarts = new int[152];

	public int[] minimapLineWidths = new int[152];

	{
		// Precomputes the rows of two discs: 33 rows for the compass and 152 for the minimap.
		round(compassLineStarts, compassLineWidths);
		round(minimapLineStarts, minimapLineWidths);
	}

	/**
	 * The rows of a disc as wide as the tables are long.
	 */
	private static void round(int[] starts, int[] widths) {
		double radius = starts.length / 2.0;
		for (int row = 0; row < starts.length; row++) {
			// Row centres sit half a row off the grid. For a table of 33, the radius is 16.5 and
			// row 0 has y = -16, so its width is 2 * round(sqrt(272.25 - 256)) = 8 and its start
			// is 16 - 4 = 12.
			double y = row + 0.5 - radius;
			widths[row] = 2 * (int) Math.round(Math.sqrt(radius * radius - y * y));
			starts[row] = starts.length / 2 - widths[row] / 2;
		}
	}

	/**
	 * Moves to the region; its base tile is six map squares of eight tiles below and left of it.
	 */
	public void loadRegion(int regionX, int regionY) {
		this.regionX = regionX;
		this.regionY = regionY;
		// Region 400 gives a base tile of (400 - 6) * 8 = 3152.
		baseX = (regionX - 6) * 8;
		baseY = (regionY - 6) * 8;
	}

	/**
	 * Builds the region's scene for the plane. The 3D scene is a renderer's and is not built here;
	 * the ground items and map icons of the scene before are dropped.
	 */
	public void refreshRegion() {
		// A fresh array drops every list at once, and a mapIconCount of 0 stops the old icons
		// being counted.
		groundItems = new NodeList[4][104][104];
		mapIconCount = 0;
	}

	/**
	 * Before the camera moves to another region: the NPCs, players and flag seen are dropped.
	 */
	public void prepareRegionChange() {
		// Only the counts are reset; the npcs and players arrays keep their old entries.
		npcCount = 0;
		playerCount = 0;
		destinationX = 0;
	}

	/**
	 * Draws the sprite centred on the minimap at x pixels east and y north of the local player,
	 * turned with the map and zoomed as it is; none beyond the map's edge.
	 */
	public void drawMinimapIcon(SpriteEntry sprite, int x, int y) {
		drawOnMinimap(sprite, x, y, false);
	}

	/**
	 * Draws the hint at y pixels north and x east of the local player, at the map's edge when it
	 * is beyond it.
	 */
	public void drawMinimapHint(SpriteEntry sprite, int y, int x) {
		drawOnMinimap(sprite, x, y, true);
	}

	private void drawOnMinimap(SpriteEntry sprite, int x, int y, boolean toEdge) {
		// A full turn is 2048 angle units, and + binds before &, so the sum wraps: 2000 + 100
		// gives 52.
		double turn = (minimapAngle + minimapAngleOffset & 2047) * Math.PI / 1024;
		// A minimapZoom of 0 keeps the scale at 1.0, and 256 doubles it.
		double zoom = (256 + minimapZoom) / 256.0;
		double across = (x * Math.cos(turn) + y * Math.sin(turn)) * zoom;
		// Rotates the offset by the map's turn. At turn 0, down is -y, so north points up.
		double down = (x * Math.sin(turn) - y * Math.cos(turn)) * zoom;
		double distance = Math.hypot(across, down);
		// 76 pixels is the map's radius here. At turn 0, y 100 gives down = -100: an icon is
		// skipped, and a hint is pulled in to -76.
		if (distance > 76) {
			if (!toEdge) {
				return;
			}
			across = across * 76 / distance;
			down = down * 76 / distance;
		}
		boolean fixed = PanelBase.isDefaultState();
		// The map's centre is the orb panel's display position, plus an inset of 31, 9 in the
		// default state or 11, 4 otherwise, plus the radius of 76. The sprite is centred on the
		// resulting point.
		sprite.drawSprite(orbPanel.getDisplayX() + (fixed ? 31 : 11) + 76 + (int) across - sprite.width / 2,
				orbPanel.getDisplayY() + (fixed ? 9 : 4) + 76 + (int) down - sprite.height / 2);
	}
}
