/*
 * Sends one text message through the wireless messaging API. It reports the outcome as a boolean
 * and never throws, so callers only need to check the result.
 */
package com.zenravio.lib;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SMSSender {
	//item: {"sms://NUMBER", message text, text shown on the screen}
	boolean send(String[] item) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection)Connector.open(item[0]);
			TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(item[1]);
			connection.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Errors from close are swallowed so they cannot replace the result already returned.
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {}
		}
	}
}
