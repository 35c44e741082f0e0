/*
 * Stand-in for the billing library's launch-count trial, which no registry serves. It counts
 * launches in a record store of its own and allows ALLOWED_LAUNCHES of them; every later launch
 * is expired and ends the MIDlet. Nothing here sells, unlocks or extends the trial.
 */
package com.fourthpass.billing.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TrialOnLaunches {
	private static final String storeName = "trialLaunches";
	private static final int recordId = 1;
	private static final int ALLOWED_LAUNCHES = 10;
	private static boolean checked = false;

	/**
	 * Counts this launch and returns true, after ending the MIDlet, once the allowed launches are
	 * used up. A store that can't be read or written counts as expired.
	 */
	public static boolean expirationOnLaunches(MIDlet midlet) {
		if (checked) {
			return false;
		}
		int launches = ALLOWED_LAUNCHES + 1;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			int used = 0;
			if (store.getNumRecords() != 0) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
				used = dis.readInt();
				dis.close();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(used + 1);
			byte[] record = baos.toByteArray();
			dos.close();
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(recordId, record, 0, record.length);
			}
			store.closeRecordStore();
			launches = used + 1;
		} catch (RecordStoreException e) {
		} catch (IOException e) {
		}
		if (launches > ALLOWED_LAUNCHES) {
			midlet.notifyDestroyed();
			return true;
		}
		return false;
	}

	/** Marks the check done for this run, so a later call counts no second launch. */
	public static void setIsCheckedExpiration() {
		checked = true;
	}
}
