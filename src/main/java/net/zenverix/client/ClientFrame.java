/*
 * Builds the game's desktop Swing window and places this client component inside it. initWindow
 * creates the frame first, then addButtonPanel and setupContentPane add their panels to it, then
 * it packs and shows the frame before calling init. Both panel methods use the shared frame field,
 * so they only work after the frame exists. Each link button sends its click back to
 * actionPerformed, which opens a web page. A close request asks for confirmation before exiting.
 * setDisplayMode later resizes the component, content panel and frame together.
 */
package net.zenverix.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import net.zenverix.client.font.NameHash;
import net.zenverix.client.login.TextLookup;
import net.zenverix.client.panel.PanelBase;
import net.zenverix.client.popup.ColorScheme;
import net.zenverix.client.util.linked.NodeHashTable;

/**
* The ClientFrame class represents the client window and all component added to
* the window. The ClientFrame class extends the {@link Client} class and contains
* a {@link JPanel} to which it is added
*
*/

@SuppressWarnings("all")
public class ClientFrame extends Client implements ActionListener {
	
    /**
     * The content panel where the {@link Client} is added
     */
   private JPanel contentPanel;

    /**
     * The panel in which the client button panel will be added
     */
    private JPanel buttonPanel;

    /**
     * The {@link JFrame} instance to which everything is added
     */
    public JFrame frame;

    /**
     * The serial version UID for this object
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds a file path from the cache directory plus a decoded prefix, the numeric id and a
     * decoded suffix, then uses that image as the game component's cursor with its hotspot at the
     * top-left corner. Any exception is printed and the cursor stays as it was.
     */
    public void loadCursor(int id) {
		String path = "";
		try {
			path = path + CacheDirectory.getCacheDirectory().getAbsolutePath() + NodeHashTable.decodeText("") + id + TextLookup.decode("");
			Image image = getGameComponent().getToolkit().getImage(path);
			getGameComponent().setCursor(getGameComponent().getToolkit().createCustomCursor(image, new Point(0, 0), null));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		return;
	}
    
    public void setWindowTitle(String name) {
    	frame.setTitle(name);
    }
    
    /**
     * The args array is not read. Failures in the window setup are printed rather than thrown, so
     * construction always completes, even if the frame is only partly set up.
     */
    public ClientFrame(String[] args) {
        try {
            initWindow();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after frame has been created, because the panel is added to frame's content pane at
     * the end.
     */
    public void addButtonPanel() {
        buttonPanel = new JPanel();
        buttonPanel.setFocusable(false);
        buttonPanel.setFocusTraversalKeysEnabled(false);
        buttonPanel.setBackground(Color.decode(NodeHashTable.decodeText("")));
        // Focus traversal key ids 0 and 1 are the forward and backward sets. A null set means the
        // panel inherits them from its parent.
        buttonPanel.setFocusTraversalKeys(0, null);
        buttonPanel.setFocusTraversalKeys(1, null);

        JButton website = createButton(TextLookup.decode(""), NodeHashTable.decodeText(""), TextLookup.decode(""));
        JButton manual = createButton(NodeHashTable.decodeText(""), TextLookup.decode(""), NodeHashTable.decodeText(""));
        JButton hiscores = createButton(TextLookup.decode(""), NodeHashTable.decodeText(""), TextLookup.decode(""));
        JButton vote = createButton(NodeHashTable.decodeText(""), TextLookup.decode(""), NodeHashTable.decodeText(""));

        JButton donate = createButton(TextLookup.decode(""), NodeHashTable.decodeText(""), TextLookup.decode(""));

        // Buttons are added in this order, so the panel's layout shows them left to right as
        // website, manual, hiscores, vote, donate.
        buttonPanel.add(website);
        buttonPanel.add(manual);
        buttonPanel.add(hiscores);
        buttonPanel.add(vote);
        buttonPanel.add(donate);

        frame.getContentPane().add(buttonPanel, NodeHashTable.decodeText(""));
    }
    
    /**
     * Works like loadCursor, but takes the image from encoded bytes in memory instead of a cache
     * file, with the same top-left hotspot and the same print-and-return handling of failures.
     */
    public void loadCursorBytes(byte[] imageBytes) {
		try {
			Image image = getGameComponent().getToolkit().createImage(imageBytes);
			getGameComponent().setCursor(getGameComponent().getToolkit().createCustomCursor(image, new Point(0, 0), null));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		return;
	}
    

    /**
     * Creates and initializes a new button
     * 
     * @param label
     *            The label meaning the text of the button
     * @param icon
     *            The icon of the button
     * @param tooltip
     *            The tooltip of the button
     * @return The button that was created
     */
    private JButton createButton(String label, String icon, String tooltip) {
        // The label also serves as the button's action command, because none is set explicitly.
        // This is the string that actionPerformed matches on.
        JButton button = new JButton(label);
        if (icon != null) {
            button.setIcon(new ImageIcon(ImageResources.loadImage(icon)));
        }
        // Every button shares this frame as its listener, so actionPerformed must tell the buttons
        // apart by their command string.
        button.addActionListener(this);
        if (tooltip != null) {
            button.setToolTipText(tooltip);
        }
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        button.setForeground(Color.WHITE);
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        try {
            // A null command matches no button and is ignored.
            if (command == null) {
                return;
            }
            // Switching on hashCode is a quick first filter. Each case still checks equals,
            // because two different strings can share a hash value. A command that passes neither
            // check does nothing.
            switch (command.hashCode()) {
            case 2672394:
                if (command.equals(TextLookup.decode(""))) {
                    openUrl(TextLookup.decode(""));
                    return;
                }
                return;
            case 2255103:
                if (command.equals(NodeHashTable.decodeText(""))) {
                    openUrl(NodeHashTable.decodeText(""));
                    return;
                }
                return;
            case 1298886003:
                if (command.equals(TextLookup.decode(""))) {
                    openUrl(TextLookup.decode(""));
                    return;
                }
                return;
            case 80218305:
                if (command.equals(NodeHashTable.decodeText(""))) {
                    openUrl(NodeHashTable.decodeText(""));
                    return;
                }
                return;
            case -833834977:
                if (command.equals(TextLookup.decode(""))) {
                    // The page URL carries a name only when a user is logged in and the username
                    // is longer than two characters. In that case the username has a decoded
                    // pattern replaced and is then passed through NameHash.formatName. In every
                    // other case a decoded fallback text goes in its place.
                    String formattedName = (Client.getCurrentUsername() != null && Client.loggedIn) ? (Client
                            .getCurrentUsername().length() > 2 ? NameHash.formatName(Client
                            .getCurrentUsername().replaceAll(NodeHashTable.decodeText(""),
                                    TextLookup.decode(""))) : NodeHashTable.decodeText("")) : NodeHashTable.decodeText("");
                    openUrl(new StringBuilder().append(TextLookup.decode(""))
                            .append(formattedName).append(NodeHashTable.decodeText("")).toString());
                    return;
                }
                return;
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    public void initWindow() {
        try {
            // Makes popup menus heavyweight windows so that heavyweight components cannot hide
            // them.
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            UIManager.put(TextLookup.decode(""), new ColorUIResource(Color.black));
            UIManager.put(NodeHashTable.decodeText(""), new ColorUIResource(Color.WHITE));
            UIManager.put(TextLookup.decode(""), new Font(NodeHashTable.decodeText(""), Font.PLAIN, 11));
            frame = new JFrame(TextLookup.decode(""));
            frame.setLayout(new BorderLayout());
            frame.setResizable(false);
            // Closing does nothing by default, so windowClosing below alone decides whether the
            // program exits.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            frame.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
            Set<KeyStroke> forwardKeys = new HashSet<KeyStroke>(1);
            // Only Ctrl+Tab and Ctrl+Shift+Tab move focus on this component, which leaves plain
            // Tab to be delivered to the game as a key press.
            forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
            Set<KeyStroke> backwardKeys = new HashSet<KeyStroke>(1);
            backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
            int screenWidth = 765;
            int screenHeight = 503;
            Insets insets = getInsets();
            // The requested size adds this component's insets, not the frame's, to the 765x503
            // game area. pack later replaces this size anyway.
            frame.setSize(screenWidth + insets.left + insets.right, screenHeight + insets.top + insets.bottom);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Centers the game area on the screen. The halves use integer division: on a 1920x1080
            // screen, x = 960 - 382 = 578 and y = 540 - 251 = 289.
            int x = (int) (((toolkit.getScreenSize().getWidth() / 2) - (screenWidth / 2)));
            int y = (int) (((toolkit.getScreenSize().getHeight() / 2) - screenHeight / 2));
            frame.setLocation(new Point(x, y));
            WindowAdapter windowAdapter = new WindowAdapter() {
                @Override
                public void windowGainedFocus(WindowEvent windowEvent) {
                    getContentPanel().requestFocusInWindow();
                    getContentPanel().requestFocus();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    String[] options = new String[] { TextLookup.decode(""), ColorScheme.unscramble("") };
                    // showOptionDialog returns the index of the chosen option, so YES_OPTION (0)
                    // means the first button. The second button is the default. Dismissing the
                    // dialog returns -1 and leaves the window open.
                    int reply = JOptionPane.showOptionDialog(null, TextLookup.decode(""), "", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                    if (reply == JOptionPane.YES_OPTION) {
                        System.exit(0);
                    }
                }
            };
            frame.addWindowListener(windowAdapter);
            // windowGainedFocus reaches a window focus listener only
            frame.addWindowFocusListener(windowAdapter);
            Image icon = ImageResources.loadImage(NodeHashTable.decodeText(""));
            if (icon != null) {
                frame.setIconImage(icon);
            }

            // Both panels need frame, and they must be in place before pack computes the frame
            // size from their preferred sizes.
            addButtonPanel();
            setupContentPane();
            frame.setFocusable(false);
            // pack sizes the frame to its panels' preferred sizes, including the 765x503 content
            // panel. It keeps the location set above.
            frame.pack();
            frame.setVisible(true);
            // The client's init runs only after the frame is visible.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setContentPanel(JPanel contentPanel) {
        this.contentPanel = contentPanel;
    }

    /**
     * Desktop.getDesktop is called outside the try block, so an unsupported desktop throws to the
     * caller, where actionPerformed prints it. Errors from a bad URI or from browse are printed
     * here instead.
     */
    static void openUrl(String url) {
        Desktop desktop = Desktop.getDesktop();

        try {
            desktop.browse(new URI(url));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setupContentPane() {
        setContentPanel(new JPanel());
        getContentPanel().setLayout(new BorderLayout());
        // A BorderLayout puts the client component in the center when no constraint is given, so
        // it fills the content panel.
        getContentPanel().add(this);
        Dimension dimension = new Dimension(765, 503);
        getContentPanel().setPreferredSize(dimension);
        getContentPanel().setSize(dimension);
        getContentPanel().setFocusable(false);
        getContentPanel().requestFocus();
        getContentPanel().setFocusTraversalKeysEnabled(false);
        getContentPanel().setFocusTraversalKeys(0, null);
        getContentPanel().setFocusTraversalKeys(1, null);
        // Also sets the contentPanel field through setContentPanel, which windowGainedFocus and
        // setDisplayMode later read.
        frame.getContentPane().add(getContentPanel(), TextLookup.decode(""));
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        try {
            // FIXED gives 765x503. Every other mode gives 800x600.
            int width = displayMode == DisplayMode.FIXED ? 765 : 800;
            int height = displayMode == DisplayMode.FIXED ? 503 : 600;
            Dimension dimension = new Dimension(width, height);
            getGameComponent().setSize(dimension);
            contentPanel.setPreferredSize(dimension);
            frame.setMinimumSize(dimension);
            // Puts the frame at the screen origin with 6 extra pixels of width and 60 of height
            // for the frame around the game area. For FIXED this is 771x563. The call below then
            // centers the frame again.
            frame.setBounds(0, 0, width + 6, height + 60);
            // Keeps the client's width fields in step with the new component size.
            this.clientWidth = width;
            canvasWidth = width;
            PanelBase.setState(displayMode);
            // Only non-fixed modes let the user resize the window.
            frame.setResizable(displayMode != DisplayMode.FIXED);
            frame.setLocationRelativeTo(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
