/*
 * Runs the example MIDlet and its JAD in a headless MicroEmulator and drives SMSLib payments the
 * way a player would. pay() starts lib.pay() on its own thread and waits for a new PayScreen;
 * press and touch feed it input, nextRound waits until each input is handled, and done() joins the
 * payment. Each test starts with no "sms" record store and with sending refused unless deliver is
 * set. Every sent message is recorded in Connection.delivered.
 */
package com.zenravio.lib;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

//The example MIDlet and its JAD (game EXAMPLE, edition 1, limit 20, tariff 4,5,6) run headless
public class SMSLibTest {
	static final int OK = -6, CANCEL = -7, UP = -1, DOWN = -2;
	/**
	 * One emulator and MIDlet serve the whole class. screen is kept between calls so pay() can
	 * tell a new PayScreen from the previous one.
	 */
	static MIDlet midlet;
	static PayScreen screen;
	SMSLib lib = new SMSLib();
	boolean paid;
	Thread payment;

	@BeforeClass
	public static void startPhone() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclassloader", "system", "com.zenravio.example.ExampleMIDlet",
				"--propertiesjad", "example/example.jad"});
		// The MIDlet starts asynchronously, so its appearance is polled.
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null)
			Thread.sleep(10);
	}

	@Before
	public void clear() throws Exception {
		// Removing the store clears saved values, so init then reads nothing saved.
		if (RecordStore.listRecordStores() != null)
			RecordStore.deleteRecordStore("sms");
		Connection.deliver = false;
		Connection.delivered.removeAllElements();
		lib.init(midlet);
	}

	@Test
	public void pricesByPageFromTheJad() {
		// Pages 1 to 3 take the tariffs 4, 5 and 6. Out-of-range pages 0 and 4 fall back to the
		// first price.
		assertEquals(4, lib.getPrice(1));
		assertEquals(6, lib.getPrice(3));
		assertEquals(4, lib.getPrice(0));
		assertEquals(4, lib.getPrice(4));
	}

	@Test
	public void evenAmountOnTheChannelWithoutFreeMessage() throws Exception {
		String text = lib.prepay(3, 7);
		if (text.indexOf("2đồng/tin") < 0) //the billing service gave the other channel
			text = lib.prepay(3, 7);
		// Here the price 6 at 2 per message gives 3 messages with no free first one, hence the 3
		// items.
		assertEquals("Chỉ cần6đồng, gửi3tin nhắn,2đồng/tin (chưa gồm phí liên lạc)", text);
		pay();
		assertEquals(3, screen.items.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("sms://82465", screen.items[i][0]);
			assertEquals("EXAMPLE 07 1", screen.items[i][1]);
			assertTrue(screen.items[i][2].startsWith("Ủng hộ game:Tổng phí tin nhắn6đồng, gửi3tin2đồng/tin nhắn"));
			// Each item's screen text counts the messages sent so far (i) and those still needed
			// (3 - i).
			assertTrue(screen.items[i][2].endsWith("\nĐã gửi" + i + "tin nhắn tính phí, còn cần gửi" + (3 - i) + "tin nhắn."));
		}
		// Cancel before any OK means nothing is sent and pay returns false.
		press(CANCEL);
		assertFalse(done());
		assertEquals(0, Connection.delivered.size());
	}

	@Test
	public void paidRunSendsEverySMSInOrder() throws Exception {
		Connection.deliver = true;
		// Price 5 at 1 per message gives 5 paid messages plus the free first one, so 6 items.
		assertEquals("Chỉ cần5đồng, gửi5tin nhắn,1đồng/tin (chưa gồm phí liên lạc)", lib.prepay(2, 3));
		pay();
		assertEquals(6, screen.items.length);
		assertTrue(screen.items[0][2].endsWith("Game EXAMPLE: 5 đồng\nTin nhắn đầu tiên miễn phí, dùng để gửi thông tin game."));
		for (int i = 0; i < 6; i++)
			press(OK);
		assertEquals("Thanh toán thành công", screen.lines.lastElement());
		press(CANCEL);
		assertTrue(done());
		// The free message goes to its own address first, then the paid ones follow in order.
		assertSent(new String[] {"sms://80465", "DK EXAMPLE 03 1"}, 0);
		for (int i = 1; i < 6; i++)
			assertSent(new String[] {"sms://81465", "EXAMPLE 03 1"}, i);
		// After a full payment no credit is left and the saved total is 5.
		assertSaved(0, 5);
	}

	@Test
	public void refusedSendFailsWithoutCredit() throws Exception {
		lib.prepay(1, 1);
		pay();
		// With deliver off, the first OK fails. The failure line is shown and the zeros saved
		// match a failed payment.
		press(OK);
		assertEquals("Thanh toán thất bại", screen.lines.firstElement());
		press(CANCEL);
		assertFalse(done());
		assertSaved(0, 0);
	}

	@Test
	public void cancelSavesCreditThatTheNextPlanDeducts() throws Exception {
		Connection.deliver = true;
		lib.prepay(2, 1);
		pay();
		press(OK);
		press(OK);
		press(OK);
		// Three OKs send the free message and 2 paid ones at 1 each. Cancel then keeps those 2 as
		// credit.
		press(CANCEL);
		assertFalse(done());
		assertEquals(3, Connection.delivered.size());
		assertSaved(2, 0); //the free first message is not counted

		// A fresh SMSLib rereads the store, so 5 - 2 = 3 paid messages remain.
		lib = new SMSLib();
		lib.init(midlet);
		lib.prepay(2, 1);
		pay();
		assertEquals(4, screen.items.length); //the free one and 5 - 2 paid
		assertTrue(screen.items[0][2].startsWith("Ủng hộ game:Phí tin nhắn ban đầu là5đồng, trừ số tiền đã thanh toán trước đó"));
		press(CANCEL);
		done();
	}

	@Test
	public void creditThatCoversThePriceGivesTheFreeNotice() throws Exception {
		// Saves credit 6 before init. The price 4 is covered, so no SMS is sent and the record
		// becomes {6 - 4, 0 + 4} = {2, 4}.
		a.a(new int[] {6, 0}, "sms");
		lib.init(midlet);
		lib.prepay(1, 1);
		pay();
		assertEquals(1, screen.items.length);
		assertEquals("Phí tin nhắn4đồng, trừ số tiền đã thanh toán trước đó, lần này miễn phí.", screen.items[0][2]);
		press(OK);
		press(CANCEL);
		assertTrue(done());
		assertEquals(0, Connection.delivered.size());
		assertSaved(2, 4);
	}

	@Test
	public void limitReachedBySavedTotal() throws Exception {
		// The JAD limit is 20. A saved total of 19 is under it and 20 reaches it, so equality
		// counts as the limit.
		a.a(new int[] {0, 19}, "sms");
		lib.init(midlet);
		assertFalse(lib.isLimit());
		a.a(new int[] {0, 20}, "sms");
		lib.init(midlet);
		assertTrue(lib.isLimit());
	}

	@Test
	public void keysAndTouchesGiveTheCommands() throws Exception {
		Connection.deliver = true;
		lib.prepay(2, 1);
		pay();
		String text = screen.items[0][2];
		do //until the text is longer than a page and a half at this machine's font
			screen.setText(text += "\n" + screen.items[0][2]);
		while (screen.lines.size() - screen.visibleLines <= screen.visibleLines / 2);
		// One DOWN press scrolls half a page. bottom is the highest scrollTop.
		int half = screen.visibleLines / 2, bottom = screen.lines.size() - screen.visibleLines;
		// size is the width of one character in the small system font, and middle is half of 176.
		// The touch points below are built from these.
		int size = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('\u554a'), middle = 176 / 2;
		assertTrue(bottom > half);
		press(DOWN);
		assertEquals(half, screen.scrollTop);
		// bottom / half + 1 presses go past the end, showing that scrolling stops at bottom; the
		// UP loop likewise stops at 0.
		for (int i = 0; i <= bottom / half; i++)
			press(DOWN);
		assertEquals(bottom, screen.scrollTop);
		press(UP);
		assertEquals(bottom - half, screen.scrollTop);
		for (int i = 0; i <= bottom / half; i++)
			press(UP);
		assertEquals(0, screen.scrollTop);
		touch(middle, 219); //down arrow
		assertEquals(half, screen.scrollTop);
		touch(middle, 220 - size * 2); //up arrow
		assertEquals(0, screen.scrollTop);
		// A touch away from the controls does nothing. One OK key and one OK touch then send
		// exactly two messages.
		touch(1, 100); //above the OK button: nothing
		press(OK);
		touch(1, 219); //OK
		assertEquals(2, Connection.delivered.size());
		touch(175, 219); //Cancel
		// Cancelling part-way through the payment makes pay return false.
		assertFalse(done());
	}

	void pay() throws Exception {
		// lib.pay() blocks until its screen closes, so it runs here while the test drives the
		// screen. Its result is kept for done().
		payment = new Thread() {
			public void run() {
				paid = lib.pay();
			}
		};
		payment.start();
		PayScreen last = screen;
		// The display may still show the previous PayScreen, so the wait is for a different one.
		while (!(Display.getDisplay(midlet).getCurrent() instanceof PayScreen)
				|| Display.getDisplay(midlet).getCurrent() == last)
			Thread.sleep(10);
		screen = (PayScreen)Display.getDisplay(midlet).getCurrent();
	}

	void press(int key) throws Exception {
		screen.keyPressed(key);
		nextRound();
	}

	void touch(int x, int y) throws Exception {
		screen.pointerPressed(x, y);
		nextRound();
	}

	//Waits until pay() has taken the command, and run the round after it (that ends a finished payment)
	void nextRound() throws Exception {
		// Each wait ends when command is -1 or the screen stops running. Resetting command to 0
		// starts another round.
		for (int round = 0; round < 2; round++) {
			while (screen.command != -1 && screen.running)
				Thread.sleep(5);
			screen.command = 0;
		}
		while (screen.command != -1 && screen.running)
			Thread.sleep(5);
	}

	boolean done() throws Exception {
		// The join is capped at 10 seconds, so a stuck payment fails the test instead of hanging
		// it.
		payment.join(10000);
		// The wait is bounded at 100 × 10 ms.
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() instanceof PayScreen; i++)
			Thread.sleep(10); //the form comes back through the event queue
		return paid;
	}

	void assertSent(String[] sms, int index) {
		assertArrayEquals(sms, (String[])Connection.delivered.elementAt(index));
	}

	void assertSaved(int paid, int sent) throws Exception {
		// The expected pair is compared with the record as saved. With nothing saved, a.a returns
		// null and the assertion fails.
		assertArrayEquals(new int[] {paid, sent}, a.a("sms"));
	}
}
