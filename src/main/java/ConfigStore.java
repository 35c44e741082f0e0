/*
 * Stores the sound flag, difficulty and progress in a single record of a record store. The
 * constructor opens or creates the store, then reads the record if one exists or marks a first run
 * if none does. Callers change the public fields, call save, then call closeStore. If a
 * record-store or I/O exception occurs, it is caught, and the fields keep the values they held at
 * that point.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ConfigStore {
	private final String storeName = "boatConfig";
	private final int recordId = 1;
	private RecordStore store;
	boolean firstRun = false;
	public boolean soundOn = true;
	public byte difficulty = 1;
	public byte progress = 0;

	public ConfigStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// check if it is first run
			if (store.getNumRecords() != 0) {
				byte[] record = store.getRecord(recordId);
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);
				// The read order must match the write order in save: one boolean, then the
				// difficulty byte, then the progress byte, three bytes in all.
				soundOn = dis.readBoolean();
				difficulty = dis.readByte();
				progress = dis.readByte();
				dis.close();
				bais.close();
			} else {
				firstRun = true;
			}
		} catch (RecordStoreException e) {
		} catch (IOException error){
		}
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public void closeStore() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(soundOn);
			dos.writeByte(difficulty);
			dos.writeByte(progress);

			byte[] store_byte = baos.toByteArray();
			dos.close();
			baos.close();

			// On an empty store, addRecord creates the first record, which RMS numbers 1; that
			// matches recordId, so later saves overwrite it with setRecord.
			if (store.getNumRecords() == 0) {
				store.addRecord(store_byte, 0, store_byte.length);
			} else {
				store.setRecord(recordId, store_byte, 0, store_byte.length);
			}

		} catch (RecordStoreException e) {
		} catch (IOException error){
		}
	}
}
