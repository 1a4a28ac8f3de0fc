/* Stand-in for the SMS billing service's channel, as com.a.a.a.a.a hands it out. */
package com.a.a.a.a;

public final class b {
	public String a, b; //address and text of the free first message, or null
	public int b_2; //price of one paid message
	public String c, d; //address and text of the paid messages
	public String e; //description shown to the player
}
