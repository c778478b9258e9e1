/*
 * Saves and loads player progress as one record in the RMS store FS-MJ. All three methods walk the
 * same fields in the same order, so a field added or moved must change all three together.
 * createRecord adds the record, saveRecord overwrites record 1 or falls back to createRecord on an
 * empty store, and loadRecord reads the record or creates it on first run. The static arrays in
 * ShopItem, UpgradeLevel, ItemTable and SeasonProgress must be filled before any call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class SaveStore {

    /**
     * The record is 696 bytes. Four ints and a boolean take 17, followed by 3 shop flags, 12
     * upgrade flags, 504 flags for the 6x7x4 item grid at three each, and 40 ints taking 160. In
     * an empty store, addRecord gives this record ID 1, which the other two methods use.
     */
    public static final void createRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FS-MJ", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);

        try {
            data.writeInt(PlayerState.money);
            data.writeInt(PlayerState.rank);
            data.writeInt(PlayerState.activeCar);
            data.writeBoolean(PlayerState.infiniteNitro);
            data.writeInt(PlayerState.companion);

            for (int i = 0; i < 3; i++) {
                data.writeBoolean(ShopItem.items[i].owned);
            }

            for (int i = 0; i < 6; i++) {
                data.writeBoolean(UpgradeLevel.levels[i].owned);
                data.writeBoolean(UpgradeLevel.levels[i].unlocked);
            }

            for (int i = 0; i < 6; i++) {
                for (int i1 = 0; i1 < 7; i1++) {
                    for (int i2 = 0; i2 < 4; i2++) {
                        data.writeBoolean(ItemTable.grid[i][i1][i2].unlocked);
                        data.writeBoolean(ItemTable.grid[i][i1][i2].owned);
                        data.writeBoolean(ItemTable.grid[i][i1][i2].equipped);
                    }
                }
            }

            for (int i = 0; i < 8; i++) {
                data.writeInt(SeasonProgress.bestPlaces[i]);
                data.writeInt(SeasonProgress.unlockedTracks[i]);
                data.writeInt(SeasonProgress.bestTimes[i][0]);
                data.writeInt(SeasonProgress.bestTimes[i][1]);
                data.writeInt(SeasonProgress.bestTimes[i][2]);
            }

            data.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = bytes.toByteArray();
        // A store that did not open leaves store null; the resulting exception is caught here and
        // nothing is saved.
        try {
            store.addRecord(bs, 0, bs.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Opens without the create flag, so a missing store makes the open fail. The later calls on
     * the null store then throw into the empty catches, and nothing is written.
     */
    public static final void saveRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FS-MJ", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An empty store has no record 1 to overwrite, so this hands off to createRecord,
            // which reopens the store itself.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                createRecord();
                return;
            }
        } catch (Exception e) {
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);

        try {
            data.writeInt(PlayerState.money);
            data.writeInt(PlayerState.rank);
            data.writeInt(PlayerState.activeCar);
            data.writeBoolean(PlayerState.infiniteNitro);
            data.writeInt(PlayerState.companion);

            for (int i = 0; i < 3; i++) {
                data.writeBoolean(ShopItem.items[i].owned);
            }

            for (int i = 0; i < 6; i++) {
                data.writeBoolean(UpgradeLevel.levels[i].owned);
                data.writeBoolean(UpgradeLevel.levels[i].unlocked);
            }

            for (int i = 0; i < 6; i++) {
                for (int i1 = 0; i1 < 7; i1++) {
                    for (int i2 = 0; i2 < 4; i2++) {
                        data.writeBoolean(ItemTable.grid[i][i1][i2].unlocked);
                        data.writeBoolean(ItemTable.grid[i][i1][i2].owned);
                        data.writeBoolean(ItemTable.grid[i][i1][i2].equipped);
                    }
                }
            }

            for (int i = 0; i < 8; i++) {
                data.writeInt(SeasonProgress.bestPlaces[i]);
                data.writeInt(SeasonProgress.unlockedTracks[i]);
                data.writeInt(SeasonProgress.bestTimes[i][0]);
                data.writeInt(SeasonProgress.bestTimes[i][1]);
                data.writeInt(SeasonProgress.bestTimes[i][2]);
            }

            data.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = bytes.toByteArray();

        try {
            // Replaces record 1 with the current state in the layout createRecord uses.
            store.setRecord(1, bs, 0, bs.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads record 1 field by field in write order. The first exception stops the reading, leaving
     * the fields read so far applied and the rest unchanged.
     */
    public static final void loadRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FS-MJ", true);
        } catch (Exception e) {
        }
        try {
            if (store.getNumRecords() > 0) {
                byte[] b = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream data = new DataInputStream(bais);
                PlayerState.money = data.readInt();
                PlayerState.rank = data.readInt();
                PlayerState.activeCar = data.readInt();
                PlayerState.infiniteNitro = data.readBoolean();
                PlayerState.companion = data.readInt();

                for (int i = 0; i < 3; i++) {
                    ShopItem.items[i].owned = data.readBoolean();
                }

                for (int i = 0; i < 6; i++) {
                    UpgradeLevel.levels[i].owned = data.readBoolean();
                    UpgradeLevel.levels[i].unlocked = data.readBoolean();
                }

                for (int i = 0; i < 6; i++) {
                    for (int i1 = 0; i1 < 7; i1++) {
                        for (int i2 = 0; i2 < 4; i2++) {
                            ItemTable.grid[i][i1][i2].unlocked = data.readBoolean();
                            ItemTable.grid[i][i1][i2].owned = data.readBoolean();
                            ItemTable.grid[i][i1][i2].equipped = data.readBoolean();
                        }
                    }
                }

                for (int i = 0; i < 8; i++) {
                    SeasonProgress.bestPlaces[i] = data.readInt();
                    SeasonProgress.unlockedTracks[i] = data.readInt();
                    SeasonProgress.bestTimes[i][0] = data.readInt();
                    SeasonProgress.bestTimes[i][1] = data.readInt();
                    SeasonProgress.bestTimes[i][2] = data.readInt();
                }

                data.close();
                bais.close();
                // A loaded save clears attractMode, while an empty store gets a fresh record built
                // from the current state and sets attractMode.
                RacingGameCanvas.attractMode = false;
            } else {
                store.closeRecordStore();
                createRecord();
                RacingGameCanvas.attractMode = true;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
