/*
 * Holds the payment configuration and running totals used by SMSLib; init reads them from
 * application properties and the saved "sms" pair, and turns any failure into a RuntimeException.
 */
package com.zenravio.lib;

import javax.microedition.midlet.MIDlet;

public final class Settings {
	com.a.a.a.a.b reply;
	String shortCode = "465", game, edition;
	int[] tariffs;
	int limit, paid, price, unitPrice, sent;
	String prefix, suffix;
	boolean freeFirst;
	
	public final int priceFor(int page) {		
		// Pages 1..n map to tariffs[0..n-1]; any other page, e.g. 0 or 9 with three tariffs, gets
		// the first.
		if (page > 0 && page <= tariffs.length)
			return tariffs[page - 1];
		else
			return tariffs[0];
	}

	void init(MIDlet midlet) {
		String prop;
		try {
			game = midlet.getAppProperty("game");
			prop = a.a(midlet, "limit");
			limit = Integer.parseInt(prop);
			edition =midlet.getAppProperty("edition");
			prefix = a.a(midlet, "prefix");
			suffix = a.a(midlet, "suffix");
			if (prefix == null)
				prefix = "";
			if (suffix == null)
				suffix = "";
			prop = a.a(midlet, "tariff").trim();
			String[] tariffStr = a.a(prop, ",");
			tariffs = new int[tariffStr.length];
			for (int i = 0; i < tariffs.length; i++)
				tariffs[i] = Integer.parseInt(tariffStr[i]);
			int[] saved = a.a("sms");
			// With nothing saved, paid and sent stay 0.
			if (saved != null) {
				paid = saved[0];
				sent = saved[1];
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
}
