/*
 * Keeps a ten-slot high score table in memory, sorted by descending score, and stores it as a
 * named record through UiHelper.loadRecord and UiHelper.saveRecord. The constructor marks every
 * score -1 and loads any stored record, addEntry marks the table dirty, and save writes it back
 * only when dirty. The record is one count byte, then an int score and a UTF name per entry.
 * Filled slots always form a prefix, so the first null name ends the table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HighScoreStore {
	private String storeName;
	private boolean dirty;
	private String[] names;
	private int[] scores;

	public HighScoreStore(String storeName) {
		new UiHelper();
		this.storeName = storeName;
		this.names = new String[10];
		this.scores = new int[10];

		for (int index = 0; index < 10; ++index) {
			this.scores[index] = -1;
		}

		this.load();
	}

	private final int load() {
		byte[] data = null;
		int count = 0;
		if ((data = UiHelper.loadRecord(this.storeName)) == null) {
			return 0;
		} else {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(byteStream);

			try {
				byte stored;
				// Reads no more than the stored count and never past ten slots; a short record
				// throws, is caught, and keeps the slots already read.
				for (stored = dataStream.readByte(); count < stored && count < this.names.length;
						++count) {
					this.scores[count] = dataStream.readInt();
					this.names[count] = dataStream.readUTF();
				}
			} catch (Exception e) {
				;
			}

			try {
				byteStream.close();
			} catch (Exception e) {
				;
			}

			try {
				dataStream.close();
			} catch (Exception e) {
				;
			}

			System.gc();
			return count;
		}
	}

	public final void save() {
		if (!this.dirty) {
			return;
		} else {
			// Cleared before writing, so a failed write is not retried unless another entry is
			// added.
			this.dirty = false;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);

			byte count;
			for (count = 0; count < this.names.length && this.names[count] != null; ++count) {
				;
			}

			try {
				dataStream.writeByte(count);

				for (int index = 0; index < count; ++index) {
					dataStream.writeInt(this.scores[index]);
					dataStream.writeUTF(this.names[index]);
				}

				UiHelper.saveRecord(this.storeName, byteStream.toByteArray());
			} catch (Exception e) {
				;
			}

			try {
				byteStream.close();
			} catch (Exception e) {
				;
			}

			try {
				dataStream.close();
			} catch (Exception e) {
				;
			}

		}
	}

	// Inserts the entry in descending score order, dropping the lowest one when the table is full.
	public final void addEntry(String name, int score) {
		int position;
		// At the first lower score the later entries shift down one and the last is dropped; equal
		// scores keep the older entry first. Example: scores 50, 30 and a new 40 give position 1.
		// A full table with no lower score ends at 10 and stores nothing.
		for (position = 0; position < this.names.length && this.names[position] != null; ++position) {
			if (this.scores[position] < score) {
				for (int index = this.names.length - 1; index > position; --index) {
					this.scores[index] = this.scores[index - 1];
					this.names[index] = this.names[index - 1];
				}
				break;
			}
		}

		if (position != this.names.length) {
			this.scores[position] = score;
			this.names[position] = name;
			this.dirty = true;
		}
	}

	public final int findRank(int score) {
		int position;
		for (position = 0; position < this.names.length && this.names[position] != null; ++position) {
			// Ranks are 1-based and follow addEntry's placement; 0 means the score would not
			// enter.
			if (this.scores[position] < score) {
				return position + 1;
			}
		}

		if (position != this.names.length) {
			return position + 1;
		} else {
			return 0;
		}
	}

	public final String getName(int rank) {
		// An empty slot in range yields null.
		if (rank >= 1 && rank <= this.names.length) {
			return this.names[rank - 1];
		} else {
			return null;
		}
	}

	public final int getScore(int rank) {
		// An empty slot in range yields -1.
		if (rank >= 1 && rank <= this.names.length) {
			return this.scores[rank - 1];
		} else {
			return -1;
		}
	}

	public final int getCount() {
		int count;
		for (count = 0; count < this.names.length && this.names[count] != null; ++count) {
			;
		}

		return count;
	}
}
