/*
 * Stand-in for the phone's SMS sending. MicroEmulator opens "sms://..." through this class; it takes the
 * place of the no-op one in microemu-jsr-120. A premium SMS is the payment, so it answers unpaid: send
 * fails unless a test sets deliver, and then each message's {address, text} is kept in delivered.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
	public static boolean deliver;
	public static final Vector delivered = new Vector();
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		return new Text(address);
	}

	public void send(Message message) throws IOException {
		if (!deliver)
			throw new IOException("SMS not sent");
		delivered.addElement(new String[] {message.getAddress(), ((TextMessage)message).getPayloadText()});
	}

	/**
	 * Always 1 here, unlike JSR 120, where a text too long for one SMS counts as several segments.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("No incoming SMS");
	}

	public void setMessageListener(MessageListener listener) {}

	public void close() {}

	static final class Text implements TextMessage {
		private String address, text;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
