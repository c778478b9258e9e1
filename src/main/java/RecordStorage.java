/*
 * Keeps one byte array as record 1 of the record store "WAPONLINE". loadRecord returns null if
 * that record cannot be read or the store fails to open.
 */
import javax.microedition.rms.RecordStore;

public class RecordStorage {
    public static final byte[] loadRecord() {
        byte[] res = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("WAPONLINE", true);
            try {
                // A missing record leaves res null but the store is still closed.
                res = recordStore.getRecord(1);
            } catch (Exception ignored) {
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("\u7487\u8bf2\ufffd\ufffd\ufffd\ufffd\u7248\ufffd\ufffd\u6434\ufffd\ufffd\ufffd\ufffd\u7487\ufffd  " + e);
        }
        return res;
    }

    public static final void saveRecord(byte[] data) {
        try {
            // Recreating the store means the single added record gets ID 1, the ID that loadRecord
            // reads.
            RecordStore.deleteRecordStore("WAPONLINE");
            RecordStore recordStore = RecordStore.openRecordStore("WAPONLINE", true);
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("\u6dc7\ufffd\u701b\ufffd\ufffd\ufffd\u7248\ufffd\ufffd\u6434\ufffd\ufffd\ufffd\ufffd\u7487\ufffd " + e);
        }
    }
}
