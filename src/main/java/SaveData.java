/*
 * Keeps the rank tables, score slots and settings as int arrays, one record per array written as
 * consecutive big-endian ints. load must run before any write: on an empty store it adds every
 * array as a record, so setRecord later has records to overwrite; otherwise it reads each record
 * back into its array in place. Each write opens and closes the store, and failures are only
 * printed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Progress kept in one RecordStore: records 1 to count hold the rank tables, the next ones the
 * score slots (count + slot + 1), and the last one the settings.
 */
public final class SaveData {
    private static final String STORE_NAME = "GameSave";
    public int count;
    public int rankCount;
    public int rankSize;
    public boolean hasTouch;
    public int[][] scores;
    public int[] settings;
    public int[][] rankScores;
    private int settingsRecord;

    public SaveData(Canvas canvas, int count, int rankCount, int slots, int rankSize, int settingCount) {
        this.count = count;
        this.rankCount = rankCount;
        this.rankSize = rankSize;
        hasTouch = canvas.hasPointerEvents();
        scores = new int[slots][rankSize];
        settings = new int[settingCount];
        // Sound starts on.
        settings[0] = 1;
        rankScores = new int[count][rankCount];
        // With count 3 and 4 slots, records 1-3 are rank tables, 4-7 score slots and 8 the
        // settings.
        settingsRecord = count + slots + 1;
    }

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                // A new store hands out ids 1, 2, and so on in order, so each record lands where
                // values(id) expects it.
                for (int id = 1; id <= settingsRecord; id++) {
                    byte[] data = toBytes(values(id));
                    store.addRecord(data, 0, data.length);
                }
            } else {
                for (int id = 1; id <= settingsRecord; id++) {
                    int[] target = values(id);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                    // Reads as many ints as the array holds; a shorter record throws, and arrays
                    // after it keep their defaults.
                    for (int i = 0; i < target.length; i++) {
                        target[i] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load Err:" + e);
        }
    }

    public void saveScore(int recordId, int[] values) {
        write(recordId, values);
    }

    public void saveSetting(int index, int value) {
        settings[index] = value;
        write(settingsRecord, settings);
    }

    /** Keeps the table highest first; a score below all entries of a full table is dropped. */
    public void addRankScore(int table, int score) {
        int[] ranks = rankScores[table];
        int i = ranks.length - 1;
        if (score <= ranks[i]) {
            return;
        }
        // Example: ranks {50, 30, 10} and score 40 shift 30 down to index 2 and stop at index 1,
        // giving {50, 40, 30}; a score equal to the last entry is dropped.
        for (; i > 0 && score > ranks[i - 1]; i--) {
            ranks[i] = ranks[i - 1];
        }
        ranks[i] = score;
        // Table t lives in record t + 1.
        write(table + 1, ranks);
    }

    public void flush() {
        for (int id = 1; id <= settingsRecord; id++) {
            write(id, values(id));
        }
    }

    private int[] values(int recordId) {
        // Returns the live arrays, so load fills the fields themselves.
        if (recordId <= count) {
            return rankScores[recordId - 1];
        }
        if (recordId < settingsRecord) {
            return scores[recordId - count - 1];
        }
        return settings;
    }

    private void write(int recordId, int[] values) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = toBytes(values);
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save Err:" + e);
        }
    }

    private static byte[] toBytes(int[] values) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        return bytes.toByteArray();
    }
}
