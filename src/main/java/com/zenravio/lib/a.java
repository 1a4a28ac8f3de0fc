/*
 * Provides static helpers to split a string, read an application property, and save or load an int
 * array as the single record of a named record store. Save and load are a pair: each int is
 * written as four bytes by DataOutputStream and read back as length / 4 ints, always at record ID
 * 1.
 */
package com.zenravio.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

final class a {
	//CLDC has no String.split
	static String[] a(String text, String separator) {
		Vector parts = new Vector();
		int start = 0, end;
		// For example, a("4,5,6", ",") gives {"4","5","6"}. Text without the separator gives a
		// one-element array, and a trailing separator adds an empty last part.
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static String a(MIDlet midlet, String key) {
		return midlet.getAppProperty(key);
	}

	//Keeps the values as the one record of the record store
	static void a(int[] values, String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first save adds the record. In a new store that record gets ID 1, which later
			// saves overwrite.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			// Failures are only printed, so the caller sees no error and the old record stays.
			e.printStackTrace();
		}
	}

	static int[] a(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// The store is created if it is missing. An empty store means nothing has been saved
			// yet, and null is returned rather than an empty array.
			if (store.getNumRecords() == 0)
				return null;
			byte[] data = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// For example, the saved {0, 5} is 8 bytes and reads back as two ints.
			int[] values = new int[data.length / 4];
			for (int i = 0; i < values.length; i++)
				values[i] = in.readInt();
			return values;
		} finally {
			store.closeRecordStore();
		}
	}
}
