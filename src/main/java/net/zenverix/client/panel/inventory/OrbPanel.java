/*
 * Draws the client's minimap panel for each frame. That covers the rotated minimap with dots for
 * map icons, ground items, NPCs and players, the compass, the frame buttons, four status orbs, a
 * coin balance with animated wallet entries, and a counter. It also fills right-click menu slots
 * for these widgets. drawState is the entry point for each frame; it calls drawOrbs, which gives
 * each orb a fresh Range before drawing it, so hitTest and processInput see orb positions from the
 * last drawn frame. The static orbState and ticksLeft form a countdown that drawState or
 * drawAmount consumes, depending on isDefaultState().
 */
package net.zenverix.client.panel.inventory;

import app.notify.Theme;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;

import net.zenverix.client.Client;
import net.zenverix.client.DetailLevel;
import net.zenverix.client.DisplayMode;
import net.zenverix.client.FriendEntry;
import net.zenverix.client.OrbState;
import net.zenverix.client.OrbWidget;
import net.zenverix.client.RenderMode;
import net.zenverix.client.Resources;
import net.zenverix.client.config.Config;
import net.zenverix.client.entity.Npc;
import net.zenverix.client.font.NameHash;
import net.zenverix.client.game.player.Player;
import net.zenverix.client.game.player.Wallet;
import net.zenverix.client.login.EntityDef;
import net.zenverix.client.panel.PanelBase;
import net.zenverix.client.popup.ColorScheme;
import net.zenverix.client.sprite.Canvas;
import net.zenverix.client.sprite.SpriteEntry;
import net.zenverix.client.util.linked.NodeList;

public class OrbPanel extends PanelBase {

    /**
     * Frames left for the orbState overlay. drawState counts it down in the default state and
     * drawAmount counts it down otherwise; orbState falls back to NONE once it runs out.
     */
    public static int ticksLeft;

    /**
     * Holds the four orbs in the order hitTest checks them; it is filled in the constructor.
     */
    private final OrbWidget[] orbs;

    /**
     * Each orb is an anonymous OrbWidget built in the constructor; these public fields are the
     * handles other code uses to reach them.
     */
    public OrbWidget prayerOrb;

    public OrbWidget hitpointsOrb;

    public OrbWidget runOrb;

    public OrbWidget specialOrb;

    /**
     * Built once in the static block and used only to format the coin total in drawBalance.
     */
    private static final DecimalFormat groupingFormat;

    /**
     * Created in the constructor and used only for the amounts on wallet entry labels.
     */
    private final NumberFormat numberFormat;

    static {
        // The symbols start from the default locale, and the grouping separator is then forced to
        // a comma.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        groupingFormat = new DecimalFormat("", symbols);
    }

    /**
     * Selects which overlay flashes over the button, or NONE for no overlay. It is reset to NONE
     * by drawState or drawAmount when ticksLeft runs out.
     */
    public static OrbState orbState = OrbState.NONE;

    /**
     * Draws the whole panel when it is visible, painting the minimap and icons first, then the
     * compass, frame, orbs, buttons, overlay and menu, so each later layer covers the earlier
     * ones.
     */
    @Override
    protected void drawState(Client client, DisplayMode state) {
        if (isVisible()) {

            // Only FIXED mode switches drawing into the minimap area; the screenArea.restore calls
            // switch drawing back.
            if (state == DisplayMode.FIXED) {
                client.minimapArea.prepare();
            }

            // In minimap state 2 only the orbs and compass are drawn, and the minimap and all
            // icons are skipped. This branch restores the screen area itself before returning
            // early, so the restore at the end of the method is not reached.
            if (client.minimapState == 2) {
                drawOrbs(client, state);

                client.compassSprite.drawRotated(33, client.minimapAngle,
                        client.compassLineStarts, 256, client.compassLineWidths, 25,
                        getDisplayY() + (state == DisplayMode.FIXED ? 8 : 4),
                        getDisplayX() + (state == DisplayMode.FIXED ? 7 : 5),
                        33, 25
                );

                client.screenArea.restore();
                return;
            }

            // Adds the offset to the base angle and masks the result into 0..2047. For example,
            // 2000 + 100 = 2100 masks to 52, so the angle wraps around instead of growing past the
            // range.
            int angle = client.minimapAngle + client.minimapAngleOffset & 2047;
            // The player's position divided by 32 picks the centre of the minimap source. The z
            // axis is inverted by subtracting from 464.
            int x = Client.localPlayer.x / 32 + 48;
            int y = 464 - Client.localPlayer.z / 32;

            // The zoom is added to the base scale of 256; the compass calls use 256 alone.
            client.minimapSprite.drawRotated(
                    152, angle, client.minimapLineStarts, 256 + client.minimapZoom,
                    client.minimapLineWidths, y,
                    getDisplayY() + (state == DisplayMode.FIXED ? 9 : 4),
                    getDisplayX() + (state == DisplayMode.FIXED ? 31 : 11),
                    152, x
            );

            // The compass is drawn here and again after all the icons, so that it ends up on top
            // of them.
            client.compassSprite.drawRotated(33, client.minimapAngle, client.compassLineStarts, 256, client.compassLineWidths, 25,
                    getDisplayY() + (state == DisplayMode.FIXED ? 8 : 5),
                    getDisplayX() + (state == DisplayMode.FIXED ? 7 : 5),
                    33, 25
            );


            // Map icon positions are in tiles. Multiplying by 4 and adding 2 centres them in the
            // same units as the player's position divided by 32. An icon whose drawing throws is
            // skipped by the empty catch, and the loop goes on.
            for (int i = 0; i < client.mapIconCount; i++) {

                try {

                    int dx = client.mapIconX[i] * 4 + 2 - Client.localPlayer.x / 32;
                    int dy = client.mapIconY[i] * 4 + 2 - Client.localPlayer.z / 32;
                    client.drawMinimapIcon(client.mapIconSprites[i], dx, dy);

                } catch (Exception e) {
                }

            }

            // Scans the full 104 by 104 tile grid on the current plane. Each tile with a non-null
            // item list gets exactly one dot.
            for (int tileX = 0; tileX < 104; tileX++) {

                for (int tileY = 0; tileY < 104; tileY++) {

                    NodeList list = client.groundItems[client.plane][tileX][tileY];

                    if (list != null) {
                        int dx = tileX * 4 + 2 - Client.localPlayer.x / 32;
                        int dy = tileY * 4 + 2 - Client.localPlayer.z / 32;
                        client.drawMinimapIcon(client.itemDotSprite, dx, dy);
                    }

                }

            }

            // NPCs are reached through npcIndices, so only the first npcCount entries of that
            // index list are visited.
            for (int i = 0; i < client.npcCount; i++) {

                Npc npc = client.npcs[client.npcIndices[i]];

                if (npc != null && npc.isActive()) {

                    EntityDef entityDef = npc.definition;

                    // A definition with child ids is replaced by the result of transform(). That
                    // result may be null, and the next check then skips the NPC.
                    if (entityDef.childIds != null) {
                        entityDef = entityDef.transform();
                    }

                    // A dot is drawn only when both visible and minimapVisible are set.
                    if (entityDef != null && entityDef.visible) {
                        if (entityDef.minimapVisible) {
                            // NPC and player positions are in world units, so both sides are
                            // divided by 32 and no tile scaling is applied.
                            int dx = npc.x / 32 - Client.localPlayer.x / 32;
                            int dy = npc.z / 32 - Client.localPlayer.z / 32;
                            client.drawMinimapIcon(client.npcDotSprite, dx, dy);
                        }
                    }
                }
            }


            for (int i = 0; i < client.playerCount; i++) {

                // These flags choose the dot below. ignore is set when the player's name equals
                // some non-null friendEntries name, ignoring case.
                boolean clanmate = false;
                boolean ignore = false;

                Player player = client.players[client.playerIndices[i]];

                if (player != null && player.isActive()) {

                    int dx = player.x / 32 - Client.localPlayer.x / 32;
                    int dy = player.z / 32 - Client.localPlayer.z / 32;

                    // Null entries are skipped, and the scan stops at the first name match.
                    for (FriendEntry friend : Client.friendEntries) {
                        if (friend == null) {
                            continue;
                        }

                        if (friend.getName().equalsIgnoreCase(player.name)) {
                            ignore = true;
                            break;
                        }

                    }

                    // Contacts are matched by name hash, and a match sets clanmate only when that
                    // contact's world is non-zero. The loop keeps going after a match, which does
                    // not change the result.
                    long nameHash = NameHash.hash(player.name);

                    for (int j = 0; j < client.contactCount; j++) {

                        if (nameHash == client.contactNameHashes[j]) {
                            if (client.contactWorlds[j] != 0) {
                                clanmate = true;
                            }
                        }

                    }

                    boolean localTeam = false;

                    // A zero team on either side never counts, so two players who both have team 0
                    // do not get the team dot.
                    if (Client.localPlayer.team != 0 && player.team != 0 && Client.localPlayer.team == player.team) {
                        localTeam = true;
                    }

                    // iconIndex is -1 when iconId is 0. Both conditions below exclude that case:
                    // forClanMates needs iconIndex > 7 and forPlayerKills needs iconId != 0, so
                    // rankIcons[-1] is never read.
                    int iconIndex = player.getIconId() - 1;

                    boolean forClanMates = (iconIndex > 7) && (client.getRenderMode() == RenderMode.LIMITED_ICONS);
                    boolean forPlayerKills = client.getRenderMode() == RenderMode.ALL_ICONS && player.getIconId() != 0;

                    // The first case that applies wins, in this order: rank icon, contact,
                    // friend-list match, shared team, then the plain player dot.
                    if ((forClanMates) || (forPlayerKills)) {
                        client.drawMinimapIcon(client.rankIcons[iconIndex], dx, dy);
                    } else if (clanmate) {
                        client.drawMinimapIcon(client.contactDotSprite, dx, dy);
                    } else if (ignore) {
                        client.drawMinimapIcon(client.listedDotSprite, dx, dy);
                    } else if (localTeam) {
                        client.drawMinimapIcon(client.teamDotSprite, dx, dy);
                    } else {
                        client.drawMinimapIcon(client.playerDotSprite, dx, dy);
                    }

                }

            }

            // Hints blink because loopCycle % 20 < 10 shows them for 10 cycles out of every 20.
            if (client.hintType != 0 && Client.loopCycle % 20 < 10) {

                // The NPC index is checked against the array bounds before it is read.
                if (client.hintType == 1 && client.hintNpcIndex >= 0 && client.hintNpcIndex < client.npcs.length) {

                    Npc npc = client.npcs[client.hintNpcIndex];

                    if (npc != null) {
                        int dx = npc.x / 32 - Client.localPlayer.x / 32;
                        int dy = npc.z / 32 - Client.localPlayer.z / 32;
                        // drawMinimapHint takes dy before dx, the reverse of drawMinimapIcon's
                        // order.
                        client.drawMinimapHint(client.hintSprite, dy, dx);
                    }

                }

                // Hint tiles are absolute, so baseX and baseY are subtracted to get local tiles
                // before the usual *4 + 2 scaling.
                if (client.hintType == 2 || client.hintType == 5) {
                    int dx = ((client.hintTileX - client.baseX) * 4 + 2
                            - Client.localPlayer.x / 32);
                    int dy = ((client.hintTileY - client.baseY) * 4 + 2
                            - Client.localPlayer.z / 32);
                    client.drawMinimapHint(client.hintSprite, dy, dx);
                }

                if (client.hintType == 10 && client.hintPlayerIndex >= 0 && client.hintPlayerIndex < client.players.length) {

                    Player player = client.players[client.hintPlayerIndex];

                    if (player != null) {
                        int dx = player.x / 32 - Client.localPlayer.x / 32;
                        int dy = player.z / 32 - Client.localPlayer.z / 32;
                        client.drawMinimapHint(client.hintSprite, dy, dx);
                    }

                }

            }

            // A destinationX of 0 means no flag is drawn. Otherwise the destination is in local
            // tiles and is scaled the same way as the map icons.
            if (client.destinationX != 0) {
                int dx = client.destinationX * 4 + 2 - Client.localPlayer.x / 32;
                int dy = client.destinationY * 4 + 2 - Client.localPlayer.z / 32;
                client.drawMinimapIcon(client.flagSprite, dx, dy);
            }

            // This final compass draw puts the compass above every minimap icon.
            client.compassSprite.drawRotated(33, client.minimapAngle, client.compassLineStarts, 256, client.compassLineWidths, 25,
                    getDisplayY() + (state == DisplayMode.FIXED ? 8 : 4),
                    getDisplayX() + (state == DisplayMode.FIXED ? 7 : 5),
                    33, 25
            );

            // Uses frame sprite 14 in FIXED mode and 13 otherwise, each shifted by one pixel along
            // a different axis.
            Client.sprites[state == DisplayMode.FIXED ? 14 : 13].drawSprite(
                    getDisplayX() + (state == DisplayMode.FIXED ? -1 : 0),
                    getDisplayY() + (state == DisplayMode.FIXED ? 0 : -1)
            );

            if (state != DisplayMode.FIXED) {
                Client.sprites[461].drawSprite(getDisplayX() + 125, getDisplayY() + 128);
            }

            Client.sprites[456].drawSprite(
                    getDisplayX() + (state != DisplayMode.FIXED ? 130 : 7),
                    getDisplayY() + (state != DisplayMode.FIXED ? 133 : 124)
            );

            // The orbs are drawn after the frame so that they sit over it.
            drawOrbs(client, state);

            // This pair chooses the sprite from the raw mouse position against the top-right
            // corner of the screen, the same area processInput tests for the click. The pair below
            // makes the choice again with isHovering from the panel origin and draws over this
            // one.
            if (client.mouseX >= Client.screenWidth - Client.sprites[342].width && client.mouseX < Client.screenWidth && client.mouseY >= 0 && client.mouseY <= Client.sprites[342].height) {
                Client.sprites[342].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 149 : 225),
                        0
                );
            } else {
                Client.sprites[341].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 149 : 225),
                        0
                );
            }

            if (client.isHovering(false, Client.sprites[342],
                    getOriginX() + (getState() != DisplayMode.FIXED ? 149 : 225), 0)) {
                Client.sprites[342].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 149 : 225),
                        0
                );
            } else {
                Client.sprites[341].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 149 : 225),
                        0
                );
            }

            // With Config.forceUpdate set, the hover sprite also shows while the pointer is over
            // sprite 559 at drawAmount's button position. drawAmount checks the same pair, so the
            // two buttons highlight together.
            if (Config.forceUpdate) {
                boolean fixed = state == DisplayMode.FIXED;
                int buttonX = fixed ? 446 : Client.screenWidth - 146;
                int buttonY = fixed ? 0 : 118;
                if (client.isHovering(false, Client.sprites[559], buttonX, buttonY + (fixed ? 82 : 48)) || client.isHovering(false, Client.sprites[565],
                        getOriginX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                        getState() != DisplayMode.FIXED ? 160 : 82)) {
                    Client.sprites[564].drawSprite(
                            getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                            getState() != DisplayMode.FIXED ? 160 : 82
                    );
                } else {
                    Client.sprites[566].drawSprite(
                            getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                            getState() != DisplayMode.FIXED ? 160 : 82
                    );
                }

            } else if (client.isHovering(false, Client.sprites[566],
                    getOriginX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                    getState() != DisplayMode.FIXED ? 160 : 82)) {
                Client.sprites[564].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                        getState() != DisplayMode.FIXED ? 160 : 82
                );
            } else {
                Client.sprites[566].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                        getState() != DisplayMode.FIXED ? 160 : 82
                );
            }

            // In the default state the countdown runs here. Each frame with ticksLeft > 0
            // decrements it and draws overlay 569 for PRIMARY or 570 for SECONDARY, offset 15 up
            // and left of the button. The frame after ticksLeft reaches 0 resets orbState. For
            // example, ticksLeft 3 gives three overlay frames, and the fourth frame resets.
            if (isDefaultState() && orbState != OrbState.NONE) {

                if (ticksLeft > 0) {
                    ticksLeft--;

                    if (orbState == OrbState.PRIMARY) {
                        Client.sprites[569].drawOverlay(
                                getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2) - 15,
                                (getState() != DisplayMode.FIXED ? 160 : 82) - 15
                        );
                    } else if (orbState == OrbState.SECONDARY) {
                        Client.sprites[570].drawOverlay(
                                getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2) - 15,
                                (getState() != DisplayMode.FIXED ? 160 : 82) - 15
                        );
                    }
                }
                else {
                    orbState = OrbState.NONE;
                }
            }

            // Tab 14 is the tab that processInput selects on a click in the top-right corner.
            // Sprite 343 is drawn over the button there to mark it active.
            if (Client.activeTab == 14) {
                Client.sprites[343].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 149 : 225),
                        0
                );
            }

            // This button swaps sprite 458 for 459 while hovered, at an offset that depends on the
            // display mode.
            if (client.isHovering(false, Client.sprites[458],
                    getOriginX() + (getState() != DisplayMode.FIXED ? 128 : 204), 0)) {
                Client.sprites[459].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 128 : 204),
                        0
                );
            } else {
                Client.sprites[458].drawSprite(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 128 : 204),
                        0
                );
            }

            // Fills a small rectangle at a fixed offset from the display origin; the offset
            // differs between FIXED and the other modes.
            Canvas.fillRect(
                    3, 76 + (getState() != DisplayMode.FIXED ? 4 : 8) + getDisplayY(),
                    76 + (getState() != DisplayMode.FIXED ? 9 : 29) + getDisplayX(), 16777215, 3);

            // The menu is drawn last so it covers everything else, and only when it is open in
            // menu area 3.
            if (client.menuOpen && client.menuArea == 3) {
                client.drawMenu();
            }
        }

        // Runs even when the panel is hidden, so every call ends with drawing on the screen area.
        // The early return for minimap state 2 does its own restore instead.
        client.screenArea.restore();

    }

    /**
     * Draws the coin pouch row and the wallet entries that drift below it. It uses absolute screen
     * positions: x 404 in FIXED mode, otherwise measured from the right edge of the screen.
     */
    public void drawBalance(Client client) {

        boolean fixed = getState() == DisplayMode.FIXED;

        int x = fixed ? 404 : Client.screenWidth - 318;
        int y = fixed ? 0 : -36;

        int distance = 0;
        int index = 0;
        // Each entry lives for 70 calls. It flashes in during its first 10 ticks and flashes out
        // during its last 10.
        int lifetime = 70;

        Client.sprites[346].drawSprite(x, y + (fixed ? 50 : 48));

        client.coinFont.drawTagged(true, x + 3, 16777215, ColorScheme.unscramble(""), y + (fixed ? 63 : 61));

        // The coin text is right-aligned by subtracting its measured width from x + 99.
        String coins = groupingFormat.format(Wallet.coins);
        int width = client.coinFont.measureTagged(coins);

        // A negative total, or one of a billion or more, is replaced by a decoded string drawn in
        // another colour.
        if (Wallet.coins < 0 || Wallet.coins >= 1000000000) {
            client.coinFont.drawTagged(true, x + 99 - client.coinFont.measureTagged(Theme.decodeString("")), 16711680,
                    ColorScheme.unscramble(""), y + (fixed ? 63 : 61));
        } else {
            client.coinFont.drawTagged(true, x + 99 - width, 16777215, coins, y + (fixed ? 63 : 61));
        }

        if (!Wallet.entries.isEmpty()) {
            Iterator<WalletEntry> iterator = Wallet.entries.iterator();
            while (iterator.hasNext()) {
                WalletEntry balance = iterator.next();

                // While an entry's ticks are below lifetime it is animated and advanced once per
                // call. At exactly lifetime it is removed through the iterator, which allows
                // removal during the loop. For example, flashIn runs at tick 5, flashOut at tick
                // 65, and the entry is removed at tick 70.
                if (balance.getTicks() < lifetime) {

                    if (balance.getTicks() <= 10) {
                        balance.flashIn();
                    }
                    if (balance.getTicks() >= lifetime - 10) {
                        balance.flashOut();
                    }

                    balance.advance();

                } else if (balance.getTicks() == lifetime) {
                    iterator.remove();
                }

                // The sprite index is 498 plus the entry's icon value.
                SpriteEntry sprite = Client.sprites[498 + balance.getIcon()];

                // Entries are stacked 28 pixels apart by list position only when more than one
                // exists. For example, the third of three entries outside FIXED mode gets -20 + 2
                // * 28 = 36.
                if (Wallet.entries.size() > 1) {
                    distance = (fixed ? 0 : -20) + index * 28;
                }

                // An entry removed above still reaches this point but is not drawn; index still
                // increases past it.
                if (balance.getTicks() < lifetime) {

                    // The tick count is added to the y position, so each entry drifts down one
                    // pixel per call as it ages.
                    sprite.drawTransparent(x + 15 - sprite.width / 2, balance.getTicks() + distance + 66 - sprite.height / 2, balance.getTier());

                    // The label joins decoded strings, the tier, and the amount formatted with
                    // numberFormat.
                    String label = Theme.decodeString("") + balance.getTier() + ColorScheme.unscramble("") + numberFormat.format(balance.getAmount()) + Theme.decodeString("");

                    client.orbFont.drawText(label, x + 30, balance.getTicks() + distance + 70, 13395456, false);
                }

                index++;
            }
        }
    }

    /**
     * Creates the four orb widgets, which share the same code and differ only in their OrbStyle.
     * It lists them in orbs for hitTest and creates the number format. Each widget's range is null
     * until drawOrbs calls setRange, so draw must not run before setRange.
     */
    public OrbPanel(int originX, int originY, int width, int height) {
        super(originX, originY, width, height);
        // Each widget stores the position it was last drawn at in x and y. So getX and getY report
        // 0 before the first draw, and hit tests use the previous frame's position.
        hitpointsOrb = new OrbWidget() {

            // With SECOND style the value is divided by 10 under SCALED, and the background can
            // show the hover sprite.
            private OrbStyle style = OrbStyle.SECOND;

            private double fraction;

            private int x, y;

            private Range range;

            private boolean highlighted;

            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getY() {
                return y;
            }

            @Override
            public boolean isHighlighted() {
                return highlighted;
            }

            // In FIXED mode the stored coordinates are relative to the panel origin, so the origin
            // is added. In the other modes they are used as given. The hit area is always the size
            // of sprite 15.
            @Override
            public boolean isOver(Client client, int x, int y) {
                if (getState() == DisplayMode.FIXED) {
                    return client.isHovering(false, Client.sprites[15],
                            getOriginX() + x, getOriginY() + y);
                }
                return client.isHovering(false, Client.sprites[15], x, y);
            }

            @Override
            public void setHighlighted(boolean highlighted) {
                this.highlighted = highlighted;
            }

            public void setRange(Range range) {
                this.range = range;
            }

            @Override
            public void draw(Client client, int x, int y, DisplayMode state) {

                this.x = x;
                this.y = y;

                int value = range.getValue();

                // Under SCALED, FIRST and SECOND styles divide by 10 to undo the multiplication in
                // drawOrbs for the percentage only; the number shown still uses range.getValue().
                // For example, text 85 becomes 850, and with max 99 the percent is 85 / 99 * 100 =
                // 85 while the orb reads 850.
                if (Client.getSettings().isEnabled(DetailLevel.SCALED)) {
                    if (OrbStyle.FIRST == style || OrbStyle.SECOND == style) {
                        value = value / 10;
                    }
                }

                // Casting to double avoids integer division, and the int cast truncates. A max of
                // 0 gives an infinite or NaN ratio; the cast turns these into Integer.MAX_VALUE,
                // Integer.MIN_VALUE or 0.
                int percent = (int) ((double) value / range.getMax() * 100.0);

                // The background uses the hover variant (334 in FIXED, 366 otherwise) only for
                // styles other than FIRST; otherwise it uses 16 or 15.
                Client.sprites[
                        state == DisplayMode.FIXED ?
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 334 : 16) :
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 366 : 15)

                        ].drawSprite(x, y);

                // The text colour is chosen by percent band: 75 and above share one colour, then
                // 50 to 74, 25 to 49, and 0 to 24. A negative percent matches no band and draws no
                // number. For example, 45 percent falls in the 25 to 49 band.
                if (percent >= 101) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 100 && percent >= 75) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 74 && percent >= 50) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16776960,
                            false
                    );
                } else if (percent <= 49 && percent >= 25) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16557575,
                            false
                    );
                } else if (percent <= 24 && percent >= 0) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16059661,
                            false
                    );
                }

                // The fill icon is index 1 of the style's sprites when highlighted, and index 0
                // otherwise.
                Client.sprites[
                        isHighlighted() ? style.getSprites()[1] : style.getSprites()[0]

                        ].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                // the overlay covers the empty part of the orb
                fraction = 27.0 * (percent / 100.0);

                // Sprite 327 is shared by all four orbs, so each draw sets its height just before
                // using it. For example, 45 percent gives a fraction of 12.15, so the cover is 27
                // - 12 = 15 pixels tall. At 100 percent the height is 0, and at 0 percent it is
                // the full 27.
                Client.sprites[327].height = 27 - (int) fraction;

                Client.sprites[327].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                // Only THIRD style swaps its symbol between index 3 (highlighted) and index 2.
                // Every other style uses index 2, shifted by the style's offsets.
                Client.sprites[
                        style.getSprites()[
                                style == OrbStyle.THIRD ? (isHighlighted() ? 3 : 2) : 2
                                ]
                        ].drawSprite(
                        x + (state == DisplayMode.FIXED ? 9 : 33) + style.getOffsets()[0],
                        y + 9 + style.getOffsets()[1]
                );
            }
        };
        // Uses the same drawing code with FIRST style. Under SCALED its percentage uses the value
        // divided by 10, and its background never shows the hover sprite.
        prayerOrb = new OrbWidget() {

            private OrbStyle style = OrbStyle.FIRST;

            private double fraction;

            private int x, y;

            private Range range;

            private boolean highlighted;

            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getY() {
                return y;
            }

            @Override
            public boolean isHighlighted() {
                return highlighted;
            }

            @Override
            public boolean isOver(Client client, int x, int y) {
                if (getState() == DisplayMode.FIXED) {
                    return client.isHovering(false, Client.sprites[15],
                            getOriginX() + x, getOriginY() + y);
                }
                return client.isHovering(false, Client.sprites[15], x, y);
            }

            @Override
            public void setHighlighted(boolean highlighted) {
                this.highlighted = highlighted;
            }

            public void setRange(Range range) {
                this.range = range;
            }

            @Override
            public void draw(Client client, int x, int y, DisplayMode state) {

                this.x = x;
                this.y = y;

                int value = range.getValue();

                if (Client.getSettings().isEnabled(DetailLevel.SCALED)) {
                    if (OrbStyle.FIRST == style || OrbStyle.SECOND == style) {
                        value = value / 10;
                    }
                }

                int percent = (int) ((double) value / range.getMax() * 100.0);

                Client.sprites[
                        state == DisplayMode.FIXED ?
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 334 : 16) :
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 366 : 15)

                        ].drawSprite(x, y);

                if (percent >= 101) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 100 && percent >= 75) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 74 && percent >= 50) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16776960,
                            false
                    );
                } else if (percent <= 49 && percent >= 25) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16557575,
                            false
                    );
                } else if (percent <= 24 && percent >= 0) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16059661,
                            false
                    );
                }

                Client.sprites[
                        isHighlighted() ? style.getSprites()[1] : style.getSprites()[0]

                        ].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                // the overlay covers the empty part of the orb
                fraction = 27.0 * (percent / 100.0);

                Client.sprites[327].height = 27 - (int) fraction;

                Client.sprites[327].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                Client.sprites[
                        style.getSprites()[
                                style == OrbStyle.THIRD ? (isHighlighted() ? 3 : 2) : 2
                                ]
                        ].drawSprite(
                        x + (state == DisplayMode.FIXED ? 9 : 33) + style.getOffsets()[0],
                        y + 9 + style.getOffsets()[1]
                );
            }
        };
        // Uses the same drawing code with THIRD style: no division under SCALED, a hover
        // background, and a symbol sprite that changes with the highlight.
        runOrb = new OrbWidget() {

            private OrbStyle style = OrbStyle.THIRD;

            private double fraction;

            private int x, y;

            private Range range;

            private boolean highlighted;

            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getY() {
                return y;
            }

            @Override
            public boolean isHighlighted() {
                return highlighted;
            }

            @Override
            public boolean isOver(Client client, int x, int y) {
                if (getState() == DisplayMode.FIXED) {
                    return client.isHovering(false, Client.sprites[15],
                            getOriginX() + x, getOriginY() + y);
                }
                return client.isHovering(false, Client.sprites[15], x, y);
            }

            @Override
            public void setHighlighted(boolean highlighted) {
                this.highlighted = highlighted;
            }

            public void setRange(Range range) {
                this.range = range;
            }

            @Override
            public void draw(Client client, int x, int y, DisplayMode state) {

                this.x = x;
                this.y = y;

                int value = range.getValue();

                if (Client.getSettings().isEnabled(DetailLevel.SCALED)) {
                    if (OrbStyle.FIRST == style || OrbStyle.SECOND == style) {
                        value = value / 10;
                    }
                }

                int percent = (int) ((double) value / range.getMax() * 100.0);

                Client.sprites[
                        state == DisplayMode.FIXED ?
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 334 : 16) :
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 366 : 15)

                        ].drawSprite(x, y);

                if (percent >= 101) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 100 && percent >= 75) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 74 && percent >= 50) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16776960,
                            false
                    );
                } else if (percent <= 49 && percent >= 25) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16557575,
                            false
                    );
                } else if (percent <= 24 && percent >= 0) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16059661,
                            false
                    );
                }

                Client.sprites[
                        isHighlighted() ? style.getSprites()[1] : style.getSprites()[0]

                        ].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                // the overlay covers the empty part of the orb
                fraction = 27.0 * (percent / 100.0);

                Client.sprites[327].height = 27 - (int) fraction;

                Client.sprites[327].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                Client.sprites[
                        style.getSprites()[
                                style == OrbStyle.THIRD ? (isHighlighted() ? 3 : 2) : 2
                                ]
                        ].drawSprite(
                        x + (state == DisplayMode.FIXED ? 9 : 33) + style.getOffsets()[0],
                        y + 9 + style.getOffsets()[1]
                );
            }
        };
        // Uses the same drawing code with FOURTH style: no division under SCALED and a hover
        // background, with the symbol always at index 2.
        specialOrb = new OrbWidget() {

            private OrbStyle style = OrbStyle.FOURTH;

            private double fraction;

            private int x, y;

            private Range range;

            private boolean highlighted;

            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getY() {
                return y;
            }

            @Override
            public boolean isHighlighted() {
                return highlighted;
            }

            @Override
            public boolean isOver(Client client, int x, int y) {
                if (getState() == DisplayMode.FIXED) {
                    return client.isHovering(false, Client.sprites[15],
                            getOriginX() + x, getOriginY() + y);
                }
                return client.isHovering(false, Client.sprites[15], x, y);
            }

            @Override
            public void setHighlighted(boolean highlighted) {
                this.highlighted = highlighted;
            }

            public void setRange(Range range) {
                this.range = range;
            }

            @Override
            public void draw(Client client, int x, int y, DisplayMode state) {

                this.x = x;
                this.y = y;

                int value = range.getValue();

                if (Client.getSettings().isEnabled(DetailLevel.SCALED)) {
                    if (OrbStyle.FIRST == style || OrbStyle.SECOND == style) {
                        value = value / 10;
                    }
                }

                int percent = (int) ((double) value / range.getMax() * 100.0);

                Client.sprites[
                        state == DisplayMode.FIXED ?
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 334 : 16) :
                                (isOver(client, x, y) && style != OrbStyle.FIRST ? 366 : 15)

                        ].drawSprite(x, y);

                if (percent >= 101) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 100 && percent >= 75) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            65280,
                            false
                    );
                } else if (percent <= 74 && percent >= 50) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16776960,
                            false
                    );
                } else if (percent <= 49 && percent >= 25) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16557575,
                            false
                    );
                } else if (percent <= 24 && percent >= 0) {
                    client.orbFont.drawCenteredText(Integer.toString(range.getValue()),
                            x + (state == DisplayMode.FIXED ? 42 : 15),
                            y + 26,
                            16059661,
                            false
                    );
                }

                Client.sprites[
                        isHighlighted() ? style.getSprites()[1] : style.getSprites()[0]

                        ].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                // the overlay covers the empty part of the orb
                fraction = 27.0 * (percent / 100.0);

                Client.sprites[327].height = 27 - (int) fraction;

                Client.sprites[327].drawSprite(x + (state == DisplayMode.FIXED ? 3 : 27), y + 3);

                Client.sprites[
                        style.getSprites()[
                                style == OrbStyle.THIRD ? (isHighlighted() ? 3 : 2) : 2
                                ]
                        ].drawSprite(
                        x + (state == DisplayMode.FIXED ? 9 : 33) + style.getOffsets()[0],
                        y + 9 + style.getOffsets()[1]
                );
            }
        };
        // hitTest checks the orbs in this order and stops at the first hit.
        orbs = new OrbWidget[] {
                hitpointsOrb,
                prayerOrb,
                runOrb,
                specialOrb,
        };

        // Uses the default locale, and is used only for wallet entry amounts in drawBalance.
        numberFormat = NumberFormat.getInstance();
    }

    /**
     * Reports whether the pointer is over an orb at its last drawn position, over the compass, or
     * inside a circle sized from sprite 13 at the panel origin. A hidden panel never reports a
     * hit.
     */
    @Override
    public boolean hitTest(Client client, DisplayMode state) {
        if (!isVisible()) {
            return false;
        }

        for (OrbWidget orb : orbs) {
            if (orb.isOver(client, orb.getX(), orb.getY())) {
                return true;
            }
        }

        if (client.isHovering(false, client.compassSprite,
                getOriginX() + (state == DisplayMode.FIXED ? 6 : 5),
                getOriginY() + (state == DisplayMode.FIXED ? 8 : 5))) {
            return true;
        }

        // The circle's radius is half the sprite's width, and it is centred at the origin plus
        // half the sprite's width and height. Sprite 13 is used in every display mode.
        if (client.isMouseInCircle(getOriginX() + Client.sprites[13].width / 2,
                getOriginY() + Client.sprites[13].height / 2,
                Client.sprites[13].width / 2)) {
            return true;
        }

        return false;
    }

    /**
     * Fills right-click menu slots for whichever widget is hovered. Slots are written from index 1
     * upward, and menuActionCount is set to one more than the highest slot used. The blocks run in
     * order, so where regions overlap a later block overwrites the earlier entries and the count.
     */
    public void processInput(Client client) {
        // The run orb's single entry text depends on whether the orb is highlighted.
        if (runOrb.isOver(client, runOrb.getX(), runOrb.getY())) {
            client.menuActionNames[1] = !runOrb.isHighlighted() ? Theme.decodeString("") : ColorScheme.unscramble("");
            client.menuActionIds[1] = 1050;
            client.menuActionCount = 2;
        }

        // A button-1 click in the top-right area sized by sprite 342 first closes any open popup,
        // then switches to tab 14, which drawState marks with sprite 343.
        if (
                client.getClickButton() == 1
                        && client.mouseX >= Client.screenWidth - Client.sprites[342].width
                        && client.mouseX < Client.screenWidth
                        && client.mouseY >= 0 && client.mouseY <= Client.sprites[342].height) {
            if (client.activePopup.isOpen()) {
                client.activePopup.setOpen(false);
            }
            Client.setActiveTab(14);
        }

        // Writes four entries with consecutive ids 712 to 715, from slot 4 down to slot 1.
        if (client.isHovering(false, Client.sprites[566],
                getOriginX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                getState() != DisplayMode.FIXED ? 160 : 82)) {
            client.menuActionNames[4] = Theme.decodeString("");
            client.menuActionIds[4] = 712;
            client.menuActionNames[3] = ColorScheme.unscramble("");
            client.menuActionIds[3] = 713;
            client.menuActionNames[2] = Theme.decodeString("");
            client.menuActionIds[2] = 714;
            client.menuActionNames[1] = ColorScheme.unscramble("");
            client.menuActionIds[1] = 715;
            client.menuActionCount = 5;
        }

        if (client.isHovering(false, Client.sprites[345],
                getOriginX() - (getState() == DisplayMode.FIXED ? 2 : 40),
                getOriginY() + (getState() == DisplayMode.FIXED ? 46 : 2))) {
            // The second entry's text depends on Wallet.members.
            client.menuActionNames[1] = Theme.decodeString("");
            client.menuActionIds[1] = 1013;
            client.menuActionNames[2] = Wallet.members ? ColorScheme.unscramble("") : Theme.decodeString("");
            client.menuActionIds[2] = 1006;
            client.menuActionCount = 3;
        }

        // Tests a plain rectangle measured from the right edge of the screen rather than a
        // sprite's bounds.
        if (client.mouseX >= Client.screenWidth - (getState() == DisplayMode.FIXED ? 242 : 164)
                && client.mouseX <= Client.screenWidth - (getState() == DisplayMode.FIXED ? 203 : 129)
                && client.mouseY > (getState() == DisplayMode.FIXED ? 6 : 0)
                && client.mouseY < (getState() == DisplayMode.FIXED ? 42 : 37)) {
            client.menuActionNames[1] = ColorScheme.unscramble("");
            client.menuActionIds[1] = 1014;
            client.menuActionCount = 2;
        }

        if (client.isHovering(false, Client.sprites[456],
                getOriginX() + (getState() != DisplayMode.FIXED ? 130 : 7),
                getOriginY() + (getState() != DisplayMode.FIXED ? 134 : 124))) {
            client.menuActionNames[1] = Theme.decodeString("");
            client.menuActionIds[1] = 12424;
            client.menuActionCount = 2;
        }
    }

    /**
     * Gives each orb a Range from the client's current data and draws it at a position that
     * depends on the mode, then draws the sprite 344/345 button. setRange must come before draw
     * because draw reads the range. A NumberFormatException from parsing is caught and printed,
     * which also skips every orb after the failing one for this frame.
     */
    public void drawOrbs(Client client, DisplayMode state) {
        try {

            // The health text comes from entry 4012 of Resources.table. If it contains
            // ColorScheme.unscramble's result, it is replaced by Theme.decodeString's result
            // before parsing.
            String health = Resources.table[4012].text;

            if (health.contains(ColorScheme.unscramble(""))) {
                health = Theme.decodeString("");
            }

            // Under SCALED the parsed value is multiplied by 10, and the orb's draw divides it
            // back for the percentage. The max is Wallet.levelFor applied to skillExperience[5].
            hitpointsOrb.setRange(new Range(this, Integer.parseInt(health) * (Client.getSettings().isEnabled(DetailLevel.SCALED) ? 10 : 1), Wallet.levelFor(client.skillExperience[5])));
            hitpointsOrb.draw(client, getState() == DisplayMode.FIXED ? 186 : Client.screenWidth - 215, getState() == DisplayMode.FIXED ? 54 : 73, state);

            String prayer = Resources.table[4016].text;

            if (prayer.contains(ColorScheme.unscramble(""))) {
                prayer = Theme.decodeString("");
            }

            // Follows the same scheme as health, using entry 4016 and skillExperience[3].
            prayerOrb.setRange(new Range(this, Integer.parseInt(prayer) * (Client.getSettings().isEnabled(DetailLevel.SCALED) ? 10 : 1), Wallet.levelFor(client.skillExperience[3])));
            prayerOrb.draw(client, getState() == DisplayMode.FIXED ? 172 : Client.screenWidth - 212, getState() == DisplayMode.FIXED ? 15 : 39, state);

            // The run orb's range is fixed at 100 of 100, so it always draws at 100 percent.
            runOrb.setRange(new Range(this, 100, 100));
            runOrb.draw(client, getState() == DisplayMode.FIXED ? 184 : Client.screenWidth - 203, getState() == DisplayMode.FIXED ? 93 : 107, state);

            // The special orb compares currentLevels[20] with the level from skillExperience[20],
            // with no SCALED multiplication.
            specialOrb.setRange(new Range(this, client.currentLevels[20], Wallet.levelFor(client.skillExperience[20])));
            specialOrb.draw(client, getState() == DisplayMode.FIXED ? 167 : Client.screenWidth - 179, getState() == DisplayMode.FIXED ? 129 : 136, state);

            // The hover test uses the panel origin while the drawing uses the display position,
            // with the same offsets.
            if (client.isHovering(false, Client.sprites[345],
                    getOriginX() - (getState() == DisplayMode.FIXED ? 2 : 40),
                    getOriginY() + (getState() == DisplayMode.FIXED ? 46 : 2))) {
                Client.sprites[344].drawSprite(
                        getDisplayX() - (getState() == DisplayMode.FIXED ? 2 : 40),
                        getDisplayY() + (getState() == DisplayMode.FIXED ? 46 : 2)
                );
            } else {
                Client.sprites[345].drawSprite(
                        getDisplayX() - (getState() == DisplayMode.FIXED ? 2 : 40),
                        getDisplayY() + (getState() == DisplayMode.FIXED ? 46 : 2)
                );
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the counter read from Resources.table[8135], with its hover button and, outside the
     * default state, the orbState overlay countdown.
     */
    public void drawAmount(Client client) {
        boolean fixed = getState() == DisplayMode.FIXED;

        int x = fixed ? 446 : Client.screenWidth - 146;
        int y = fixed ? 0 : 118;

        int color;
        long amount = 0;

        color = 0xFFFFFF;

        String text = Resources.table[8135].text;
        // A null text is replaced by a decoded string. Text that is not a valid long makes
        // parseLong throw, and this method does not catch it.
        amount = Long.parseLong(text == null ? Theme.decodeString("") : text);

        if (amount > Long.MAX_VALUE) {
            amount = Long.MAX_VALUE;
        }

        String amountAsString = formatAmount(amount);

        // Amounts above 9,999,999 use a second colour; that is also the point where formatAmount
        // switches to millions.
        if (amount <= 9999999) {
            color = 0xFFFFFF;
        }
        if (amount > 9999999) {
            color = 0x00FF93;
        }

        // The button shows its hover sprite while the pointer is over it or over the sprite 566
        // button, matching the combined hover test in drawState.
        if (client.isHovering(false, Client.sprites[559], x, y + (fixed ? 82 : 48)) || client.isHovering(false, Client.sprites[566],
                getOriginX() + (getState() != DisplayMode.FIXED ? 90 : -2),
                getState() != DisplayMode.FIXED ? 160 : 82)) {
            Client.sprites[559].drawSprite(x, y + (fixed ? 85 : 48));
        } else {
            Client.sprites[561].drawSprite(x, y + (fixed ? 85 : 48));
        }

        // Outside the default state the countdown pre-decrements: orbState resets once ticksLeft
        // drops below 0, and that call draws no overlay. For example, ticksLeft 2 gives overlays
        // at 1 and 0, and the third call resets, leaving ticksLeft at -1.
        if (!isDefaultState() && orbState != OrbState.NONE) {

            if (--ticksLeft < 0) {
                orbState = OrbState.NONE;
            }

            if (orbState == OrbState.PRIMARY) {
                Client.sprites[569].drawOverlay(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2) - 15,
                        (getState() != DisplayMode.FIXED ? 160 : 82) - 15
                );
            } else if (orbState == OrbState.SECONDARY) {
                Client.sprites[570].drawOverlay(
                        getDisplayX() + (getState() != DisplayMode.FIXED ? 90 : -2) - 15,
                        (getState() != DisplayMode.FIXED ? 160 : 82) - 15
                );
            }
        }


        // The text starts six pixels per character to the left of x + 55, which roughly
        // right-aligns it. For example, "9999" has 4 characters and starts at x + 31.
        client.counterFont.drawTagged(true, x + 55 - (amountAsString != null ? amountAsString.length() * 6 : 0), color, amountAsString, y + (fixed ? 100 : 64));

    }

    /**
     * Shortens the amount by range: below 10,000 it is shown whole, below 10,000,000 in thousands,
     * below 10,000,000,000 in millions, and above that in billions, each with a decoded suffix.
     * For example, 12,345 gives 12 and 9,999,999 gives 9999, each followed by the thousands
     * suffix. Negative amounts fall through to the last return.
     */
    private String formatAmount(long amount) {

        if (amount >= 0 && amount < 10000) {
            return String.valueOf(amount);
        }
        if (amount >= 10000 && amount < 10000000) {
            return String.valueOf(amount / 1000) + ColorScheme.unscramble("");
        }
        if (amount >= 10000000 && amount < 10000000000L) {
            return String.valueOf(amount / 1000000) + Theme.decodeString("");
        }
        if (amount >= 10000000000L && amount <= Long.MAX_VALUE) {
            return String.valueOf(amount / 1000000000) + ColorScheme.unscramble("");
        }
        if (amount > Long.MAX_VALUE) {
            return Theme.decodeString("");
        }

        return ColorScheme.unscramble("");
    }
}
