/*
 * Saves and restores the player's progress in GameData through a record store named RMS_GLOBALS.
 * save deletes the store, recreates it and writes a single record. load opens the existing store
 * and reads the first record back in the same field order. Both use the static store field and
 * close it in finally. Failures are swallowed, so a missing store leaves GameData as it was.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SoundPlayer {

    private static RecordStore store = null;

    static void save() {
        System.out.println("ukladame");
        String nameStr = "RMS_GLOBALS";

        // Deleting first means the new store holds only this one record, which load reads.
        deleteStore();

        try {

            store = RecordStore.openRecordStore(nameStr, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(baos);

            // 4 ints, 20 unlocked values and 3 upgrade pairs: 30 ints, 120 bytes. Load must read
            // them in this order.
            os.writeInt(GameData.gearState);
            os.writeInt(GameData.laneCount);

            os.writeInt(GameData.tier);
            os.writeInt(GameData.coins);

            for (int i = 0; i < 20; i++) {

                os.writeInt(GameData.unlocked[i]);
            }

            for (int i = 0; i < 3; i++) {

                os.writeInt(GameData.upgrades[i][0]);
                os.writeInt(GameData.upgrades[i][1]);
            }

            store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            store.closeRecordStore();
        } catch (Exception e) {
            // On failure the partly written store is deleted, so a later load finds none and keeps
            // the current values.
            deleteStore();

        } finally {
            // finally closes the store on every path; when it was already closed above, the
            // resulting exception is ignored.
            if (store != null) {

                try {
                    store.closeRecordStore();
                } catch (Exception e) {

                }
            }

        }

    }

    static void load() {
        System.out.println("loadujeme");
        String nameStr = "RMS_GLOBALS";
        try {

            // false means a missing store throws, and the catch leaves GameData untouched.
            store = RecordStore.openRecordStore(nameStr, false);

            RecordEnumeration re = store.enumerateRecords(null, null, false);
            // Reads the first enumerated record, which is the only one save leaves.
            int id = re.nextRecordId();

            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(id));
            DataInputStream is = new DataInputStream(bais);

            // A record shorter than 120 bytes throws partway, leaving the fields read so far
            // updated.
            GameData.gearState = is.readInt();
            GameData.laneCount = is.readInt();

            GameData.tier = is.readInt();
            GameData.coins = is.readInt();

            for (int i = 0; i < 20; i++) {

                GameData.unlocked[i] = is.readInt();
            }

            for (int i = 0; i < 3; i++) {

                GameData.upgrades[i][0] = is.readInt();
                GameData.upgrades[i][1] = is.readInt();
            }

            store.closeRecordStore();

        } catch (Exception e) {

        } finally {
            if (store != null) {

                try {
                    store.closeRecordStore();
                } catch (Exception e) {

                }
            }

        }
    }

    private static void deleteStore() {
        // deletes globals

        try {
            RecordStore.deleteRecordStore("RMS_GLOBALS");

        } catch (Exception e) {
        }
    }
}
