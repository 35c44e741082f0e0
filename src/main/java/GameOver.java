import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The ranking. Holds one record (id 1) laid out as byte count, then count int scores, highest
 * first, at most five. The constructor and save() must keep this order in step.
 */
final class GameOver {
	private final String storeName = "boatRank";
	private final int recordId = 1;
	private static final int maxScores = 5;
	/** -1 until a stored ranking has been read. */
	int loadState = -1;
	private int[] scores = new int[0];
	private int finalScore = 0;

	public GameOver() {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				byte[] record = store.getRecord(recordId);
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);
				scores = new int[dis.readByte()];
				for (int i = 0; i < scores.length; i++) {
					scores[i] = dis.readInt();
				}
				dis.close();
				bais.close();
				loadState = 0;
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (IOException error) {
		}
	}

	/**
	 * Puts value in its place, after any equal score; the lowest falls off past five.
	 */
	public void addScore(int value) {
		int place = 0;
		while (place < scores.length && scores[place] >= value) {
			place++;
		}
		if (place >= maxScores) {
			return;
		}
		int[] ranked = new int[Math.min(scores.length + 1, maxScores)];
		System.arraycopy(scores, 0, ranked, 0, place);
		ranked[place] = value;
		System.arraycopy(scores, place, ranked, place + 1, ranked.length - place - 1);
		scores = ranked;
	}

	public int[] getScores() {
		return scores;
	}

	public void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeByte(scores.length);
			for (int i = 0; i < scores.length; i++) {
				dos.writeInt(scores[i]);
			}

			byte[] store_byte = baos.toByteArray();
			dos.close();
			baos.close();

			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(store_byte, 0, store_byte.length);
			} else {
				store.setRecord(recordId, store_byte, 0, store_byte.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (IOException error) {
		}
	}

	/** Keeps the finished game's score; RankScreen adds it to the ranking. */
	public void setScore(int score) {
		finalScore = score;
	}

	public void show() {
		System.out.println("Game over, score " + finalScore);
	}
}
