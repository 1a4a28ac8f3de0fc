/*
 * Stand-in for the SMS billing service's channel lookup (outside code that no registry serves).
 * Successive calls take its two channels in turn: unit price 2 with no free first message,
 * then unit price 1 with one.
 */
package com.a.a.a.a;

public final class a {
	private static int calls;

	public static b a(String shortCode, String game, String tariffCode, String edition, int tariff) {
		b channel = new b();
		channel.b_2 = calls++ % 2 == 0 ? 2 : 1;
		channel.c = "8" + channel.b_2 + shortCode;
		channel.d = game + " " + tariffCode + " " + edition;
		if (channel.b_2 == 1) {
			channel.a = "80" + shortCode;
			channel.b = "DK " + channel.d;
		}
		channel.e = "Game " + game + ": " + tariff + " đồng";
		return channel;
	}
}
