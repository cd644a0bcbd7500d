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
import net.zenverix.client.entity.Npc;
import net.zenverix.client.font.PixelFont;
import net.zenverix.client.game.player.Player;
import net.zenverix.client.midi.MidiPlayer;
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

	public int clientWidth = 765;

	public int canvasWidth = 765;

	public static int loopCycle;

	public Graphics graphics;

	public GraphicsBuffer panelBuffer;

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

	public SpriteEntry[] rankIcons = new SpriteEntry[8];

	// Session, before any login

	public static boolean loggedIn;

	private static String currentUsername;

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

	final boolean[] cacheLoaded = new boolean[5];

	public void setLoadingText(int progress, String text) {
		setLoadingProgress(progress, new String[] { text });
	}

	/**
	 * Draws the progress bar, filled to progress out of 100, with the text under it.
	 */
	public void setLoadingProgress(int progress, String[] text) {
		Graphics g = getGameComponent().getGraphics();
		if (g == null) {
			return;
		}
		int x = clientWidth / 2 - 152;
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, clientWidth, 503);
		g.setColor(Color.RED);
		g.drawRect(x, 200, 303, 33);
		g.fillRect(x + 2, 202, progress * 3, 30);
		g.setColor(Color.WHITE);
		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], x + 152 - g.getFontMetrics().stringWidth(text[i]) / 2, 252 + i * 16);
		}
		g.dispose();
	}

	public void setCacheLoaded(int index, boolean loaded) {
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
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	// The thread

	MidiPlayer midiPlayer;

	AudioOutput audioOutput;

	@Override
	void startUp() {
		loadingCache = true;
		for (CacheRequest request : CacheRequest.values()) {
			CacheLoader.loadCache(this, request);
		}
		loadingCache = false;
		SpriteCache.load();
		gameBuffer = screenArea = gameTarget = new GraphicsBuffer(clientWidth, 503);
		graphics = gameBuffer.image.getGraphics();
		byte[] fonts = FileUtil.readFileBytes(new File(CacheRequest.CACHE_0.getDirectory(), "fonts"));
		if (fonts != null) {
			ArchiveIndex archive = new ArchiveIndex(fonts);
			coinFont = new PixelFont(false, "coins", archive);
			counterFont = new PixelFont(false, "counter", archive);
		}
		try {
			orbFont = new GlyphFont(getGameComponent(), Font.DIALOG, Font.PLAIN, 11, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		midiPlayer = new MidiPlayer();
		midiPlayer.resetChannel(midiVolume);
		audioOutput = new AudioOutput();
	}

	@Override
	void tick() {
		loopCycle++;
		mouseClick = 0;
	}

	@Override
	void drawFrame() {
		gameBuffer.bind();
		Arrays.fill(gameBuffer.pixels, 0);
		gameBuffer.drawOnto(getGameComponent(), 0, 0, false);
	}

	@Override
	void shutDown() {
		midiPlayer.release();
		audioOutput.close();
	}

	@Override
	public void paint(Graphics g) {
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
		musicEnabled = false;
	}

	// Tabs, interfaces and the menu

	public static int[] tabInterfaceIds = new int[16];

	static {
		Arrays.fill(tabInterfaceIds, -1);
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

	public String[] menuActionNames = new String[500];

	public int[] menuActionIds = new int[500];

	public void drawInterface(int scroll, int x, Resources resources, int y) {
	}

	public void drawMenu() {
	}

	// Mouse

	public int getClickButton() {
		return mouseClick;
	}

	public boolean isHovering(boolean click, SpriteEntry sprite, int x, int y) {
		return mouseX >= x && mouseX < x + sprite.width && mouseY >= y && mouseY < y + sprite.height;
	}

	public boolean isMouseOver(boolean click, SpriteEntry sprite, int x, int y) {
		return isHovering(click, sprite, x, y);
	}

	public boolean isMouseInCircle(int centerX, int centerY, int radius) {
		int dx = mouseX - centerX;
		int dy = mouseY - centerY;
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

	/**
	 * Moves to the region; its base tile is six map squares of eight tiles below and left of it.
	 */
	public void loadRegion(int regionX, int regionY) {
		this.regionX = regionX;
		this.regionY = regionY;
		baseX = (regionX - 6) * 8;
		baseY = (regionY - 6) * 8;
	}

	public void refreshRegion() {
	}

	public void prepareRegionChange() {
	}

	public void drawMinimapIcon(SpriteEntry sprite, int x, int y) {
	}

	public void drawMinimapHint(SpriteEntry sprite, int x, int y) {
	}
}
