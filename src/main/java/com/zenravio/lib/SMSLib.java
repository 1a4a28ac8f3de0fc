/*
 * Builds and runs an SMS payment through static state shared by every instance: init must run
 * first, then prepay fills `pages` from the tariff and saved credit, then pay shows them. pay
 * blocks its caller, polling the PayScreen every 100 ms, then moves the outcome into Settings.paid
 * and Settings.sent and passes them on under the "sms" name.
 */
package com.zenravio.lib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SMSLib {
	private static Settings settings;
	private static String[][] pages;
	private static int lastPrice;
	private static MIDlet midlet;

	public void init(MIDlet aMidlet) {
		midlet = aMidlet;		
		settings = new Settings();
		settings.init(aMidlet);
	}
	
	/**
	 * Only the tariff minus any saved credit is charged, e.g. tariff 10000, paid 4000, unit 2000
	 * gives 3 charged pages, plus one page first when reply.a is set.
	 */
	public String prepay(int page, int tariffNumber) {
		int tariff = settings.priceFor(page);
		lastPrice = tariff;
		settings.price = tariff;
		int price = tariff;
		String tariffCode = String.valueOf(tariffNumber);
		// Pads to two digits, e.g. 5 becomes "05".
		if (tariffCode.length() < 2)
			tariffCode = "0" + tariffCode;
		if (settings.paid > 0)
			price -= settings.paid;
		settings.reply = com.a.a.a.a.a.a(settings.shortCode, settings.game, tariffCode, settings.edition, tariff);
		if (price % 2 != 0) //An odd amount needs a reply with unit price 1
			while (settings.reply.b_2 != 1)
				settings.reply = com.a.a.a.a.a.a(settings.shortCode, settings.game, tariffCode, settings.edition, tariff);
		settings.unitPrice = settings.reply.b_2;
		String[][] msgs;
		if (price > 0) {
			// Integer division drops any remainder, e.g. 7000 / 2000 gives 3.
			int smses = price / settings.unitPrice;
			settings.freeFirst = settings.reply.a != null;
			if (settings.freeFirst) { //Giu lai tin nhan dau tien
				msgs = new String[smses + 1][];
				String header;
				if (settings.paid > 0) {
					header = settings.prefix + "Phí tin nhắn ban đầu là" + tariff +
						"đồng, trừ số tiền đã thanh toán trước đó, tổng phí tin nhắn là" +
						settings.unitPrice * smses + "đồng, cần gửi 1 tin nhắn miễn phí và" +
						smses + "tin" + settings.unitPrice + "đồng tin nhắn tính phí (chưa " +
						"gồm phí liên lạc)." + settings.suffix + "\n";
				} else {
					header = settings.prefix + "Tổng phí tin nhắn" + settings.unitPrice * smses +
						"đồng, cần gửi 1 tin nhắn miễn phí và" + smses + "tin" +
						settings.unitPrice + "đồng tin nhắn tính phí (chưa gồm phí liên lạc)." +
						settings.suffix + "\n";
				}
				// Only this first page goes to reply.a and carries the header; later pages go to
				// reply.c.
				msgs[0] = new String[] {"sms://" + settings.reply.a,
						settings.reply.b,
						header + settings.reply.e + "\nTin nhắn đầu tiên miễn phí, dùng để gửi thông tin game."};
				// A page's text is shown before that page is sent, so page 1 reports the free
				// message as done and later pages count i - 1 charged ones.
				for (int i = 1; i < smses + 1; i++) {
					if (i == 1)
						msgs[i] = new String[] {"sms://" + settings.reply.c,
								settings.reply.d,
								settings.reply.e + "\nĐã gửi" + i + "tin nhắn miễn phí, còn cần gửi" + (smses + 1 - i) + "tin nhắn tính phí."};
					else
						msgs[i] = new String[] {"sms://" + settings.reply.c,
								settings.reply.d,
								settings.reply.e + "\nĐã gửi" + (i - 1) + "tin nhắn tính phí, còn cần gửi" + (smses + 1 - i) + "tin nhắn tính phí."};
				}
			} else { //Khong giu lai
				msgs = new String[smses][];
				String header;
				if (settings.paid > 0) {
					header = settings.prefix + "Phí tin nhắn ban đầu là" + tariff +
						"đồng, trừ số tiền đã thanh toán trước đó, tổng phí tin nhắn là" + settings.unitPrice * smses +
						"đồng, gửi" + smses + "tin" + settings.unitPrice + "đồng/tin nhắn (chưa gồm phí liên lạc)." +
						settings.suffix + "\n";
				} else {
					header = settings.prefix + "Tổng phí tin nhắn" + settings.unitPrice * smses +
						"đồng, gửi" + smses + "tin" + settings.unitPrice + "đồng/tin nhắn (chưa gồm phí liên lạc)." +
						settings.suffix + "\n";
				}
				for (int i = 0; i < smses; i++)
					msgs[i] = new String[] {"sms://" + settings.reply.c,
							settings.reply.d,
							header + settings.reply.e + "\nĐã gửi" + i + "tin nhắn tính phí, còn cần gửi" + (smses - i) + "tin nhắn."};
				
			}
		} else { //Da thanh toan tien
			// A page with no address and no second value is one PayScreen treats as nothing to
			// send.
			msgs = new String[1][];
			msgs[0] = new String[] {null, null, "Phí tin nhắn" + tariff +
					"đồng, trừ số tiền đã thanh toán trước đó, lần này miễn phí."};
		}
		pages = msgs;
		// The summary uses the full tariff, ignoring credit, e.g. 10000 / 2000 gives 5 messages.
		int messages = lastPrice / settings.unitPrice;
		return "Chỉ cần" + lastPrice + "đồng, gửi" + messages + "tin nhắn," +
				settings.unitPrice + "đồng/tin (chưa gồm phí liên lạc)";
	}

	public boolean pay() {
		PayScreen screen = new PayScreen(midlet, pages, true);
		screen.setFullScreenMode(true);
		try {
			while (screen.running) {
				Thread.sleep(100);
				int command = screen.command;
				// Resetting to -1 makes each key or tap act only once.
				screen.command = -1;
				if (command == 4) { //Scroll down
					// Scrolls half a page, clamped to [0, lines - visible]; with 40 lines and 15
					// visible it goes 0, 7, 14, 21, then 25.
					screen.scrollTop += screen.visibleLines / 2;
					if (screen.scrollTop > screen.lines.size() - screen.visibleLines)
						screen.scrollTop = screen.lines.size() - screen.visibleLines;
					if (screen.scrollTop < 0)
						screen.scrollTop = 0;
				} else if (command == 3) { //Scroll up
					screen.scrollTop -= screen.visibleLines / 2;
					if (screen.scrollTop < 0)
						screen.scrollTop = 0;
				} else if (screen.state == 0) { //Start
					if (command == 1) {
						screen.state = 1;
						screen.setText(screen.items[1][2]);
						screen.okLabel = "Tiếp tục";
						screen.cancelLabel = "Hủy";
					}
					if (command == 2)
						screen.running = false;
				} else if (screen.state == 1) { //Sending message
					int size = screen.items.length, messageNo = screen.sentCount + screen.offset;
					if (messageNo >= size) {
						screen.finish(true);
					} else {
						if (command == 1 ||
								(screen.sentCount > 0 && screen.retry == false)) {
							if (screen.sender.send(screen.items[messageNo])) {
								screen.sentCount++;
								// After the last page the text stays; the next pass sees messageNo
								// == size and finishes with success.
								if (messageNo < size - 1)
									screen.setText(screen.items[messageNo + 1][2]);
								screen.okLabel = "Tiếp tục";
								screen.cancelLabel = "Hủy";
							} else {
								screen.finish(false);
							}
						}
						if (command == 2)
							if (screen.sentCount == 0 || screen.retry == true)
								screen.running = false;
					}
				} else if (screen.state == 2) { //Finished
					if (command == 2)
						screen.running = false;
				}
				screen.repaint();
				screen.serviceRepaints();
			}
		} catch (Exception e) {}
		Display.getDisplay(screen.midlet).setCurrent(screen.previous);
		int sentCount = screen.sentCount;
		// Success uses up saved credit: paid drops by the price or is cleared, and sent grows by
		// the price.
		if (screen.success) {
			if (settings.paid > settings.price)
				settings.paid -= settings.price;
			else {
				settings.paid = 0;
				settings.price -= settings.paid;
			}
			settings.sent += settings.price;
		} else {
			// On failure the free first message is not counted, e.g. 3 sent with unit 2000 credits
			// 4000.
			if (settings.freeFirst && sentCount > 0)
				sentCount--;
			settings.paid += sentCount * settings.unitPrice;
		}
		// Handed to a.a with the same "sms" name that Settings.init reads back.
		a.a(new int[] {settings.paid, settings.sent}, "sms");
		return screen.success;
	}

	public boolean isLimit() {
		// A limit of 0 means no limit.
		if (settings.limit != 0 && settings.limit <= settings.sent)
			return true;
		return false;
	}
	
	public int getPrice(int page) {
		return settings.priceFor(page);
	}
}
