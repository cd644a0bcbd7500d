/*
 * Draws a tab panel and handles its input: a background, one or two rows of tab icons, a highlight
 * on the selected tab, and the interface of that tab (or an overlay interface) inside the panel.
 * Each layout depends on three choices: FIXED versus any other display mode, the CLASSIC or MODERN
 * interface style, and whether screenWidth is at most 1000. handleClick changes Client.selectedTab
 * and the enabled flag, and drawState, drawSelection and drawItemSlots read them back on the next
 * frame. In non-fixed modes the enabled flag means the content is collapsed: only the tabs are
 * drawn and hitTest ignores the content frame.
 */
package net.zenverix.client.panel.inventory;

import net.zenverix.client.Client;
import net.zenverix.client.DisplayMode;
import net.zenverix.client.InterfaceStyle;
import net.zenverix.client.Resources;
import net.zenverix.client.action.RenderState;
import net.zenverix.client.config.Display;
import net.zenverix.client.panel.PanelBase;

public class InventoryPanel extends PanelBase {
	@Override
	protected void drawState(Client client, DisplayMode state) {
		if (isVisible()) {
			if (state == DisplayMode.FIXED) {
				// In fixed mode everything is drawn into panelBuffer, and getDisplayX and
				// getDisplayY return 0, so the coordinates below are relative to that buffer.
				if (client.panelBuffer != null)
					client.panelBuffer.bind();
			}

			// Drawing goes to the panel target until the end of the method, where RenderState is
			// set back to the game target.
			RenderState.current = client.panelTarget;

			if (state == DisplayMode.FIXED) {
				if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
					// Fixed mode draws one full background sprite per style at the buffer origin.
					Client.sprites[5].draw(getDisplayX(), getDisplayY());
				} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
					Client.sprites[522].draw(getDisplayX(), getDisplayY());
				}
			} else {
				if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
					// The second tab row sits above the first on narrow screens and to the left on wide ones
					for (int i = 0; i < 14; i++) {
						// Worked example for i = 9: on a narrow screen the column is 9 - 7 = 2 and
						// the y is lowered by two sprite heights, so it lands in a second row; on
						// a wide screen the column is 9 - 14 = -5, so it lands on the same row,
						// five sprite widths left of tab 0.
						Client.sprites[6].draw(
								getDisplayX()
										+ 6
										+ (i > 6 ? i - (Client.screenWidth <= 1000 ? 7 : 14) : i)
										* Client.sprites[6].width,
								((getDisplayY() + getHeight())
										- 2
										- (Client.sprites[6].height
												* (i > 6 && Client.screenWidth <= 1000 ? 2
														: 1)) - 1));
					}
				} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
					if (Client.screenWidth <= 1000) {
						Client.sprites[526].draw(getDisplayX() - 2, getDisplayY() + 262);
					} else {
						// The wide layout centres sprite 527 on the panel's x, less 5. The tab
						// positions below subtract half of the same width, so the two must change
						// together.
						Client.sprites[527].draw(getDisplayX() - (Client.sprites[527].width / 2) - 5, getDisplayY() + 298);
					}
				}
			}

			if (!isEnabled()) {
				if (state != DisplayMode.FIXED) {
					// Non-fixed modes draw the content backing (alpha 100) and frame sprite 7 only
					// while the panel is not enabled. hitTest checks sprite 7 at this same
					// position, 13 pixels up on narrow screens and 23 down on wide ones.
					Client.sprites[18].drawTranslucent(getDisplayX() + 39, getDisplayY() + (Client.screenWidth <= 1000 ? -7 : 29), 100);
					Client.sprites[7].draw(
							getDisplayX() + 33,
							(getDisplayY() - (Client.screenWidth <= 1000 ? 13 : -23)));
				}
			}

			// The highlight is drawn first, so the tab icons sit over it and the interface
			// contents come last.
			drawSelection(client, state);
			drawItemSlots(client, state);

			// In non-fixed modes an enabled (collapsed) panel draws nothing here; every other case
			// draws the contents.
			if (isEnabled() && state != DisplayMode.FIXED) {
			} else {
				// An overlay interface replaces the selected tab's interface. Contents go at (31,
				// 36) in fixed mode, (40, -6) on narrow screens and (40, 30) on wide ones.
				if (client.overlayInterfaceId != -1)
					client.drawInterface(
							0,
							(getDisplayX() + (state == DisplayMode.FIXED ? 31 : 40)),
							Resources.cache[client.overlayInterfaceId],
							getDisplayY() + (state == DisplayMode.FIXED ? 36 : Client.screenWidth <= 1000 ? -6 : 30));
				else {
					if (Client.tabInterfaceIds[Client.selectedTab] != -1) {
						client.drawInterface(
								0,
								(getDisplayX() + (state == DisplayMode.FIXED ? 31
										: 40)),
								Resources.cache[Client.tabInterfaceIds[Client.selectedTab]],
								getDisplayY()
										+ (state == DisplayMode.FIXED ? 36
												: Client.screenWidth <= 1000 ? -6 : 30));
					}
				}

				// The menu is drawn after the contents so it covers them, and only when its area
				// is 1.
				if (client.menuOpen && client.menuArea == 1) {
					client.drawMenu();
				}

			}

			if (state == DisplayMode.FIXED) {
				if (client.panelBuffer != null) {
					// Copies the finished buffer to the screen at the panel origin; the arguments
					// go y, graphics, x.
					client.panelBuffer.drawGraphics(
							getOriginY(),
							client.graphics,
							getOriginX());
				}
			}
			if (client.panelBuffer != null) {
				client.gameBuffer.bind();
			}

			RenderState.current = client.gameTarget;
		}
	}

	/**
	 * Draws one icon per tab that has an interface. Nothing is drawn while an overlay interface is
	 * shown.
	 */
	private void drawItemSlots(Client client, DisplayMode state) {
		if (isVisible()) {
			if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
				for (int i = 0; i < 14; i++) {
					if (client.overlayInterfaceId != -1 || Client.tabInterfaceIds[i] == -1) {
						continue;
					}

					// Fixed mode, i = 3: x = 0 + 13 + 3 * sprites[12].width and y = 0 + 0 + 2. In
					// other modes icons line up with the panel bottom, raised 53 pixels for the
					// top row on narrow screens, 17 on wide ones and 9 for the bottom row. The
					// height of tab icon 0 is used for every top-row tab.
					client.tabIcons[i].draw(getDisplayX() + (state == DisplayMode.FIXED ? 13 : 8)
							+ ((i > 6 ? i - 7 : (state != DisplayMode.FIXED && Client.screenWidth > 1000 ? i - 7 : i)))
							* Client.sprites[12].width,
							getDisplayY() + (i <= 6 && state == DisplayMode.FIXED ? 0
									: (getHeight() - client.tabIcons[i < 7 ? 0 : i].height
											- (state != DisplayMode.FIXED && Client.screenWidth <= 1000 && i < 7 ? 53
													: state != DisplayMode.FIXED && Client.screenWidth > 1000 && i < 7 ? 17
															: 9))) + 2);
				}
			} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
				// Each entry: sprite id (-1 for none), x offset, y offset
				int[][] offsets = { { 528, 11, 8 }, { 529, 11, 8 },
						{ 530, 10, 8 }, { 531, 10, 8 }, { 532, 10, 8 },
						{ 533, 12, 8 }, { 534, 10, 8 }, { 535, 10, 8 },
						{ -1, 11, 8 }, { 536, 11, 8 }, { 537, 11, 8 },
						{ 541, 10, 10 }, { 538, 10, 8 }, { 539, 10, 8 },
						{ 540, 10, 8 }, { 542, 11, 8 } };
				for (int i = 0; i < offsets.length; i++) {
					if (client.overlayInterfaceId != -1) {
						continue;
					}

					// Slots advance 30 pixels apart, and slot 8 starts a second row back at column
					// 0.
					int xOffset = getDisplayX() + offsets[i][1] + (i >= 8 ? i - 8 : i) * 30;
					int yOffset = getDisplayY() + offsets[i][2];

					if (i >= 8) {
						if (Client.screenWidth <= 1000
								&& state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 296;
						} else if (state != DisplayMode.FIXED)
							yOffset += 297;
						else
							yOffset += 298;

						if (Client.screenWidth > 1000 && state != DisplayMode.FIXED)
							xOffset -= 10;
					}

					// On wide screens both rows end up 297 below the origin on one line. The first
					// row is shifted left by half of sprite 527's width plus 10, and the second
					// row by 10.
					if (i < 8) {
						if (Client.screenWidth > 1000 && state != DisplayMode.FIXED) {
							xOffset -= (Client.sprites[527].width / 2);
							yOffset += 297;
							xOffset -= 10;
						} else if (state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 261;
						}
					}

					// Slot-to-tab mapping shared with handleClick and drawSelection: slots 0 to 2
					// keep their number, slot 3 becomes tab 15 and slots 4 to 15 become tabs 3 to
					// 14, so slot 8 is tab 7.
					int tab = i;

					if (i == 3) {
						tab = 15;
					} else if (i > 3) {
						tab -= 1;
					}

					// An icon appears only if the slot has a sprite id and the mapped tab has an
					// interface; slot 8 has no sprite, so it stays empty.
					if (offsets[i][0] != -1 && Client.tabInterfaceIds[tab] != -1) {
						Client.sprites[offsets[i][0]].draw(xOffset, yOffset);
					}
				}
			}
		}
	}

	public InventoryPanel(int originX, int originY, int width, int height) {
		super(originX, originY, width, height);
	}

	/**
	 * Acts only on a click with mouseClick equal to 1. In each style it stops at the first tab
	 * whose hit box contains the mouse.
	 */
	public void handleClick(Client client, DisplayMode state) {
		if (isVisible()) {
			if (client.mouseClick == 1) {
				if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
					for (int i = 0; i < 14; i++) {
						if (Client.tabInterfaceIds[i] == -1) {
							continue;
						}
						// Uses getOriginX and getOriginY rather than the display values, because
						// the mouse is in screen coordinates even when drawing went to the buffer.
						// In fixed mode, tabs other than 0, 1, 7 and 8 get an extra 5 pixels.
						if (client.isMouseOver(
								true,
										Client.sprites[state == DisplayMode.FIXED
												&& (i == 0 || i == 7) ? 8 : 12],
												(this.getOriginX())
												+ 6
												+ (i > 6 ? i - 7
														: Client.screenWidth <= 1000 && state != DisplayMode.FIXED ? i
																: state == DisplayMode.FIXED ? i : i - 7)
																* Client.sprites[state == DisplayMode.FIXED ? (i == 1 || i == 8 ? 8
																		: 12) : 12].width
																		+ (state == DisplayMode.FIXED && (i != 1 && i != 8) && i != 0 && i != 7 ? 5
																				: 0), (i <= 6) && state == DisplayMode.FIXED ? getOriginY()
																						: ((getOriginY() + getHeight())
																								- (Client.sprites[12].height)
																								* (i < 7 && Client.screenWidth <= 1000 && state != DisplayMode.FIXED ? 2
																										: 1) - 1))) {
							// Trace: with selectedTab = 2 and the panel not enabled, clicking tab
							// 2 sets enabled and selectedTab becomes -1 (collapsed). Clicking tab
							// 2 again finds -1 != 2, clears enabled and selects tab 2. Fixed mode
							// never changes the flag.
							if (state != DisplayMode.FIXED) {
								setEnabled(Client.selectedTab != i ? false
												: !isEnabled());
							}
							Client.setSelectedTab(isEnabled() ? -1
									: i);
							break;
						}
					}
				} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
					for (int i = 0; i < Client.tabInterfaceIds.length; i++) {
						int xOffset = getDisplayX()
								+ (i >= 8 ? i - 8 : i) * 30;
						// These y steps are 300 for the fixed second row and 300 minus 2 for the
						// wide first row, a little off the 298 and 297 used when drawing.
						int yOffset = getDisplayY();

						if (i >= 8) {
							if (Client.screenWidth <= 1000
									&& state != DisplayMode.FIXED) {
								xOffset -= 9;
								yOffset += 296;
							} else if (state != DisplayMode.FIXED)
								yOffset += 298;
							else
								yOffset += 300;

							if (Client.screenWidth > 1000 && state != DisplayMode.FIXED)
								xOffset -= 10;
						}

						if (i < 8) {
							if (Client.screenWidth > 1000
									&& state != DisplayMode.FIXED) {
								xOffset -= (Client.sprites[527].width / 2);
								yOffset -= 2;
								xOffset -= 10;
								yOffset += 300;
							} else if (state != DisplayMode.FIXED) {
								xOffset -= 9;
								yOffset += 261;
							}
						}

						int tab = i;

						if (i == 3) {
							tab = 15;
						} else if (i > 3) {
							tab -= 1;
						}

						// In fixed mode the tabs were drawn relative to the panel buffer, so add the panel origin
						if (state == DisplayMode.FIXED) {
							xOffset += getOriginX();
							yOffset += getOriginY() - 1;
						}
						// A click counts only when the session status is not 0 and the mapped tab
						// has an interface. The box runs from xOffset + 5 to xOffset + 34 and is
						// 35 pixels tall.
						if (Client.getSession().getStatus() != 0
								&& Client.tabInterfaceIds[tab] != -1
									&& client.mouseX >= xOffset + 5
											&& client.mouseX <= (xOffset + 30) + 4
												&& client.mouseY >= yOffset
													&& client.mouseY <= yOffset + 35) {
							if (state != DisplayMode.FIXED) {
								// Same collapse toggle as the classic branch, applied to the
								// mapped tab number.
								setEnabled(Client.selectedTab != tab ? false
												: !isEnabled());
							}
							Client.setSelectedTab(isEnabled() ? -1
									: tab);
							break;
						}
					}
				}
			}
		}
	}

	private void drawSelection(Client client, DisplayMode state) {
		if (isVisible()) {
			// Tab 14 never gets a highlight, and -1 means no tab is selected.
			if (Client.selectedTab == -1 || Client.selectedTab == 14) {
				return;
			}

			if (client.overlayInterfaceId != -1 || Client.tabInterfaceIds[Client.selectedTab] == -1)
				return;

			if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
				for (int i = 0; i < 14; i++) {
					if (Client.selectedTab != i) {
						continue;
					}

					// In fixed mode tabs 0, 6, 7 and 13 use sprites 8 to 11 and every other tab
					// uses sprite 12; other modes always use sprite 12.
					Client.sprites[state == DisplayMode.FIXED ? (i == 0 ? 8 : i == 6 ? 9 : i == 7 ? 10 : i == 13 ? 11 : 12) : 12]
							.draw(getDisplayX()
									+ 6
									+ ((i > 6 ? i - 7
											: Client.screenWidth <= 1000 && state != DisplayMode.FIXED ? i
													: state == DisplayMode.FIXED ? i : i - 7)) * Client.sprites[state == DisplayMode.FIXED ? (i == 1 || i == 8 ? 8 : 12) : 12].width
											+ (state == DisplayMode.FIXED
													&& (i != 1 && i != 8)
													&& i != 0 && i != 7 ? 5 : 0),
							i <= 6 && state == DisplayMode.FIXED ? getDisplayY()
									: (getDisplayY() + getHeight()) - 2
											- (Client.sprites[12].height
													* (i < 7 && Client.screenWidth <= 1000 ? 2 : 1)) - 1);
				}
			} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
				for (int i = 0; i < Client.tabInterfaceIds.length; i++) {
					int xOffset = getDisplayX()
							+ (i >= 8 ? i - 8 : i) * 30;
					int yOffset = getDisplayY();

					if (i >= 8) {
						if (Client.screenWidth <= 1000
								&& state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 296;
						} else if (state != DisplayMode.FIXED)
							yOffset += 297;
						else
							yOffset += 298;

						if (Client.screenWidth > 1000 && state != DisplayMode.FIXED)
							xOffset -= 10;
					}

					if (i < 8) {
						if (Client.screenWidth > 1000
								&& state != DisplayMode.FIXED) {
							xOffset -= (Client.sprites[527].width / 2);
							yOffset += 297;
							xOffset -= 10;
						} else if (state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 261;
						}
					}

					int tab = i;

					if (i == 3) {
						tab = 15;
					} else if (i > 3) {
						tab -= 1;
					}

					if (Client.selectedTab == tab) {
						// The selected tab always gets sprite 525, even without an interface.
						// Other tabs are skipped unless they have one, and then only get the hover
						// sprite.
						Client.sprites[525].drawBlended((xOffset), yOffset);
					} else {
						if (Client.tabInterfaceIds[tab] == -1)
							continue;

						// Hover highlight for the tab under the mouse
						if (client.mouseX >= xOffset + (state == DisplayMode.FIXED ? getOriginX() : 0) + 5 && client.mouseX <= ((xOffset + (state == DisplayMode.FIXED ? getOriginX() : 0)) + 30) + 4 && client.mouseY >= (yOffset + (state == DisplayMode.FIXED ? getOriginY() - 1 : 0)) && client.mouseY <= yOffset + (state == DisplayMode.FIXED ? getOriginY() - 1 : 0) + 34)
							Client.sprites[524].drawBlended((xOffset) + 5,
									yOffset);
					}
				}
			}
		}
	}

	/**
	 * Inclusive bounds throughout. Fixed mode tests the whole panel rectangle; other modes test
	 * the content frame (only while not enabled) and then each tab.
	 */
	@Override
	public boolean hitTest(Client client, DisplayMode state) {
		if (!isVisible())
			return false;

		if (state == DisplayMode.FIXED) {
			return client.mouseX >= getOriginX()
					&& client.mouseX <= ((getOriginX() + getWidth()))
							&& client.mouseY >= getOriginY()
							&& client.mouseY <= (getOriginY() + getHeight());
		} else if (state != DisplayMode.FIXED) {
			if (Display.interfaceStyle == InterfaceStyle.CLASSIC) {
				if (client.isMouseOver(
						false,
						Client.sprites[7],
						getDisplayX() + 33,
						(getDisplayY() - (Client.screenWidth <= 1000 ? 13 : -23)))
						&& !isEnabled()) {
					return true;
				}

				for (int i = 0; i < 14; i++) {
					// This branch runs only when state is not FIXED, so every tab here uses sprite
					// 12 with no extra 5 pixels. All 14 tabs are tested whether or not they have
					// an interface.
					if (client.isMouseOver(
							false,
									Client.sprites[state == DisplayMode.FIXED
											&& (i == 0 || i == 7) ? 8 : 12],
											getOriginX()
											+ 6
											+ (i > 6 ? i - 7
													: Client.screenWidth <= 1000 && state != DisplayMode.FIXED ? i
															: state == DisplayMode.FIXED ? i : i - 7)
															* Client.sprites[state == DisplayMode.FIXED ? (i == 1 || i == 8 ? 8
																	: 12) : 12].width
																	+ (state == DisplayMode.FIXED && (i != 1 && i != 8) && i != 0 && i != 7 ? 5
																			: 0), (i <= 6) && state == DisplayMode.FIXED ? getOriginY()
																					: ((getOriginY() + getHeight()))
																							- (Client.sprites[12].height)
																							* (i < 7 && Client.screenWidth <= 1000 && state != DisplayMode.FIXED ? 2
																									: 1) - 1)) {
						return true;
					}
				}
			} else if (Display.interfaceStyle == InterfaceStyle.MODERN) {
				if (client.isMouseOver(
						false,
						Client.sprites[7],
						getDisplayX() + 33,
						(getDisplayY() - (Client.screenWidth <= 1000 ? 13 : -23)))
						&& !isEnabled()) {
					return true;
				}

				for (int i = 0; i < Client.tabInterfaceIds.length; i++) {
					int xOffset = getDisplayX()
							+ (i >= 8 ? i - 8 : i) * 30;
					int yOffset = getDisplayY();

					if (i >= 8) {
						if (Client.screenWidth <= 1000
								&& state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 297;
						} else if (state != DisplayMode.FIXED)
							yOffset += 297;
						else
							yOffset += 298;

						if (Client.screenWidth > 1000 && state != DisplayMode.FIXED)
							xOffset -= 10;
					}

					if (i < 8) {
						if (Client.screenWidth > 1000
								&& state != DisplayMode.FIXED) {
							xOffset -= (Client.sprites[527].width / 2);
							yOffset += 297;
							xOffset -= 10;
						} else if (state != DisplayMode.FIXED) {
							xOffset -= 9;
							yOffset += 262;
						}
					}

					// Tests a 30 by 34 box at the unmapped slot position, with no interface check,
					// so empty slots also count as over the panel.
					if (client.mouseX >= xOffset && client.mouseX <= xOffset + 30 && client.mouseY >= yOffset && client.mouseY <= yOffset + 34)
						return true;
				}
			}
		}

		// Reached when no tab or frame contains the mouse.
		return false;
	}
}
