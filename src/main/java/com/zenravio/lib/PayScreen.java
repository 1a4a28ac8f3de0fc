/*
 * A full-screen canvas that word-wraps a page of text, draws OK and cancel labels and scroll
 * arrows, and turns keys and taps into a `command` code. It does not act on that code itself:
 * SMSLib.pay polls `command`, sends the messages and updates `state`, `sentCount` and `scrollTop`
 * on this object. `items` holds one page per entry as {address, second value, text}, and the
 * constructor chooses the starting state from the first entry.
 */
package com.zenravio.lib;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PayScreen extends Canvas {
	MIDlet midlet;
	Displayable previous;
	SMSSender sender;
	boolean running = true;
	/**
	 * 0 shows a notice page, 1 sends messages and 2 shows the result; SMSLib.pay moves between
	 * them.
	 */
	int state = 0;
	int sentCount;
	/**
	 * Set to 1 when items[0] is only a notice, so the next message to send is items[sentCount +
	 * offset].
	 */
	int offset;
	String[][] items;
	boolean retry;
	Vector lines = new Vector();
	String okLabel, cancelLabel;
	
	boolean success;

	private int width, height, keyUp, keyDown, keyOk, keyCancel;

	//1 = OK, 2 = cancel, 3 = scroll up, 4 = scroll down
	int command;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int charSize, lineHeight;
	
	int visibleLines, scrollTop;
	
	public PayScreen(MIDlet aMidlet, String[][] texts, boolean backEnabled) {
		midlet = aMidlet;
		retry = true;
		// Layout must load before setText, because wrapping uses width and charSize.
		if (width == 0 && height == 0)
			loadLayout();
		// A single entry with no address and no second value means nothing has to be sent, so the
		// screen opens already finished and successful.
		if (texts[0][0] == null && texts[0][1] == null && texts.length == 1) { //sms free
			state = 2;
			success = true;
			setText(texts[0][2]);
			cancelLabel = "Quay lại";
		} else {
			setText(texts[0][2]);
			if (texts[0][0] == null && texts[0][1] == null) { //First entry is only a notice, skip it
				state = 0;
				offset = 1;
			} else
				state = 1;
			okLabel = "Tiếp tục";
			cancelLabel = "Hủy";
		}
		this.sender = new SMSSender();
		this.items = texts;
		previous = Display.getDisplay(midlet).getCurrent();
		Display.getDisplay(midlet).setCurrent(this);
	}

	private void loadLayout() {
		try {
			// After a skipped int and a short count, each record is a short id plus six shorts (12
			// bytes); the loop stops on the matching edition, leaving the stream at that record's
			// six values.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/edition"));
			in.readInt();
			int edition = Integer.parseInt(midlet.getAppProperty("edition"));
			int size = in.readShort();
			for (int i = 0; i < size; i++)
				if (in.readShort() == edition)
					break;
				else
					in.skipBytes(12);
			keyOk = in.readShort();
			keyCancel = in.readShort();
			keyUp = in.readShort();
			keyDown = in.readShort();
			width = in.readShort();
			height = in.readShort();
			// A zero size falls back to the "W,H" property, then to the canvas size.
			if (width == 0 || height == 0) {
				String displaySize = midlet.getAppProperty("Nokia-MIDlet-Original-Display-Size");
				if (displaySize != null) {
					String[] s = a.a(displaySize, ",");
					width = Integer.parseInt(s[0]);
					height = Integer.parseInt(s[1]);
				} else {
					width = getWidth();
					height = getHeight();
				}
			}
			charSize = font.charWidth('\u554a');
			// Four char widths are kept for the margins and button row; e.g. height 320 and
			// charSize 12 give (320 - 48) / 18 = 15 lines.
			lineHeight = charSize + charSize / 2;
			visibleLines = (height - charSize * 4) / lineHeight;
			in.close();
		} catch (Exception e) {}
	}


	public final void keyPressed(int keyCode) {
		if (keyCode == keyOk)
			command = 1;
		else if (keyCode == keyCancel)
			command = 2;
		else if (keyCode == keyUp)
			command = 3;
		else if (keyCode == keyDown)
			command = 4;
	}

	protected final void pointerPressed(int x, int y) {
		// Only the bottom three char heights react; the centre strip is tested first and split at
		// buttonBase, down below and up above, matching where paint draws the arrows.
		if (y < height - charSize * 3)
			return;
		if (x > width / 2 - charSize && x < width / 2 + charSize) {
			if (y > height - charSize * 3 / 2)
				command = 4;
			else
				command = 3;
			return;
		}
		if (x > width - charSize * 4) { //Cancel Button
			command = 2;
			return;
		}
		if (x < charSize * 4) { //OK Button
			command = 1;
			return;
		}
	}

//Paint window
	protected final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		
		g.setColor(0xf2db8a);
		// i walks the wrapped lines from scrollTop while k counts screen rows.
		for (int i = scrollTop, k = 0; i < scrollTop + visibleLines && i < lines.size(); i++, k++)
			g.drawString((String)lines.elementAt(i), charSize, charSize + k * lineHeight, Graphics.TOP | Graphics.LEFT);

		if (okLabel != null)
			g.drawString(okLabel, charSize, height - charSize * 2, Graphics.TOP | Graphics.LEFT);
		if (cancelLabel != null)
			g.drawString(cancelLabel, width - charSize, height - charSize * 2, Graphics.TOP | Graphics.RIGHT);
		
		int buttonBase = height - charSize * 3 / 2;
		int buttonX = width / 2;
		int size = charSize / 2;
		// The down arrow appears only when lines remain below, the up arrow only when scrolled.
		if (scrollTop + visibleLines < lines.size()) {
			g.drawLine(buttonX, buttonBase + size + 2, buttonX + size, buttonBase + 2);
			g.drawLine(buttonX + size, buttonBase + 2, buttonX - size, buttonBase + 2);
			g.drawLine(buttonX - size, buttonBase + 2, buttonX, buttonBase + size + 2);
		}
		if (scrollTop > 0) {
			g.drawLine(buttonX, buttonBase - size - 2, buttonX - size, buttonBase - 2);
			g.drawLine(buttonX - size, buttonBase - 2, buttonX + size, buttonBase - 2);
			g.drawLine(buttonX + size, buttonBase - 2, buttonX, buttonBase - size - 2);
		}

	}

	/**
	 * okLabel is cleared, so in state 2 only cancel ("back") ends the screen.
	 */
	void finish(boolean success) {
		state = 2;
		this.success = success;
		String message;
		if (sentCount > 0) {
			message = "Lần này gửi thành công" + sentCount + "tin nhắn";
			if (success)
				message += "\n\nThanh toán thành công";
			else
				message += "\n\nThanh toán chưa hoàn tất\nĐã lưu, lần sau có thể tiếp tục";
		} else { //Nothing was sent
			message = "Thanh toán thất bại";
		}
		setText(message);
		okLabel = null;
		cancelLabel = "Quay lại";
	}

	void setText(String text) {
		StringBuffer buffer = new StringBuffer();
		lines.removeAllElements();
		// A char that would overflow the width minus two margins starts a new line; '\n' ends a
		// line and is dropped. The final partial line is always added, so empty text gives one
		// empty line.
		int width = this.width - charSize * 2, lineWidth = 0;
		for (int i = 0; i < text.length();) {
			char aChar = text.charAt(i++);
			int chW = font.charWidth(aChar);
			if (lineWidth + chW > width || aChar == '\n') {
				lines.addElement(buffer.toString());
				buffer.setLength(0);
				lineWidth = 0;
				if (aChar == '\n')
					continue; //Reach end of line
			}
			lineWidth += chW;
			buffer.append(aChar);
		}
		lines.addElement(buffer.toString());
		scrollTop = 0;
	}

}
