/*
 * Stand-in for the phone's StringItem, put before MicroEmulator on the class path by start.sh.
 * MicroEmulator 2.0.4's own StringItem never takes focus, so the settings form's 参照... and OK
 * buttons could not be reached. On a phone an item with a command takes focus, and FIRE on it
 * runs its default command (Item.select); this one does the same.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {
	private final StringComponent text;

	/**
	 * Ignores appearanceMode, unlike MIDP, which throws IllegalArgumentException on an invalid
	 * one.
	 */
	public StringItem(String label, String text, int appearanceMode) {
		super(label);
		this.text = new StringComponent(text);
	}

	boolean isFocusable() {
		return defaultCommand != null || !commands.isEmpty();
	}

	int getHeight() {
		return super.getHeight() + text.getHeight();
	}

	int paint(Graphics g) {
		paintContent(g);
		int labelHeight = super.getHeight();
		g.translate(0, labelHeight);
		text.paint(g);
		if (hasFocus()) g.drawRect(0, 0, owner.getWidth() - 1, text.getHeight() - 1);
		g.translate(0, -labelHeight);
		return getHeight();
	}

	// Moving up or down scrolls until the whole item shows, then leaves it (Integer.MAX_VALUE).
	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		if (gameKeyCode == Canvas.UP) return top > 0 ? -top : Integer.MAX_VALUE;
		if (gameKeyCode == Canvas.DOWN) return getHeight() > bottom ? getHeight() - bottom : Integer.MAX_VALUE;
		return 0;
	}
}
