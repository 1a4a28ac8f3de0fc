/*
 * Builds one form listing three pages with prices from SMSLib, and on the buy command runs a
 * payment on a new thread, then appends the prepay text and the outcome. The buy command is
 * removed before the thread starts and added back when run() ends, so the form cannot start a
 * second payment while one is still in progress.
 */
package com.zenravio.example;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import com.zenravio.lib.SMSLib;

//The game's part: a page for each of the JAD's three prices (tariff: 4,5,6), and a command that pays for the chosen one
public class ExampleMIDlet extends MIDlet implements CommandListener, Runnable {
	private final SMSLib lib = new SMSLib();
	private final Form form = new Form("SMSLib");
	private final ChoiceGroup pages = new ChoiceGroup("Trang", Choice.EXCLUSIVE);
	private final Command buy = new Command("Mua", Command.OK, 1);

	protected void startApp() {
		// startApp can run again after a pause. A non-empty form shows that setup is already done,
		// so init and the page items are not repeated.
		if (form.size() > 0)
			return;
		lib.init(this);
		for (int page = 1; page <= 3; page++)
			pages.append("Trang " + page + ": " + lib.getPrice(page) + " đồng", null);
		form.append(pages);
		form.addCommand(buy);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		form.removeCommand(buy);
		new Thread(this).start(); //pay() waits until the payment screen closes
	}

	public void run() {
		// The choice index is zero-based while pages are 1 to 3. The page number is then passed as
		// both arguments of prepay.
		int page = pages.getSelectedIndex() + 1;
		// The text from prepay is shown first, because pay() blocks until the payment screen
		// closes.
		form.append(lib.prepay(page, page));
		boolean paid = lib.pay();
		form.append("Đã thanh toán: " + (paid ? "có" : "không") + ", hết hạn mức: " + (lib.isLimit() ? "có" : "không"));
		form.addCommand(buy);
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}
}
