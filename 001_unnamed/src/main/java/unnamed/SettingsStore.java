/*
 * Keeps typed settings in a Hashtable and persists them to an RMS record store named at
 * construction. The constructor opens and loads an existing store, or creates an empty one and
 * sets created, which markSaved clears. saveSettings deletes all records and writes every value as
 * a single record: a short count, then for each entry a UTF key, a type byte and the value.
 * loadSettings reads that same layout back from each record. Every method that touches values is
 * synchronized on the instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SettingsStore {
    private RecordStore store;
    private LogCollector errorHandler;
    /**
     * True only when the store did not exist at construction and had to be created.
     */
    public boolean created = false;
    private String storeName;

    // settings values by key
    private Hashtable values = new Hashtable();

    public SettingsStore(String name, LogCollector errorHandler) {
        this.errorHandler = errorHandler;
        storeName = name;
	
        try {
            // Only RecordStoreNotFoundException leads to creation. Any other failure, including
            // one during creation, is logged and leaves store null.
            try {
	        // open an existing store
                store = RecordStore.openRecordStore(name, false);
                loadSettings();
            }
            catch (RecordStoreNotFoundException e) {
                // there's no store, create it
	        created = true;
	        store = RecordStore.openRecordStore(name, true);
            }
        }
	catch (Exception e) {
	    errorHandler.log("Can't open settings store: " + name, e);
        }
    }

    public final void markSaved() {
        created = false;
    }

    /**
     * Any duplicate key, even across records, or any unknown type byte stops loading and logs the
     * error; entries read before it stay in values.
     */
    private synchronized boolean loadSettings() {
        values.clear();

        try {
            RecordEnumeration enu = store.enumerateRecords(null, null, false);
            int size;

            while (enu.hasNextElement()) {
	        int keyID = enu.nextRecordId();
	        byte[] result = store.getRecord(keyID);
	        ByteArrayInputStream bin = new ByteArrayInputStream(result);
                DataInputStream in = new DataInputStream(bin);

                size = in.readShort();

                for (int i = 0; i < size; i++) {
                    String key = in.readUTF();

                    if (!values.containsKey(key)) {
                        byte valueType = in.readByte();
                        Object val = readValue(in, valueType);
                        values.put(key, val);
                    }
		    else {
			throw new IOException("Duplicate settings key:" + key);
		    }
                }
            }

            enu.destroy();
            return true;
        }
        catch (Exception e) {
	    errorHandler.log("Can't read settings from store: " + storeName, e);
            return false;
        }
    }

    /**
     * Old records are deleted before the new one is added, so a failure after the deletes leaves
     * the store with no settings; the error is logged and false is returned.
     */
    public final synchronized boolean saveSettings(boolean finalSave) {
        try {
            // delete old settings
            RecordEnumeration enu = store.enumerateRecords(null, null, false);

            while (enu.hasNextElement()) {
                int id = enu.nextRecordId();
                store.deleteRecord(id);
            }

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            Enumeration enList = values.keys();

            out.writeShort(values.size());

            while (enList.hasMoreElements()) {
		String key = (String) enList.nextElement();
		out.writeUTF(key);

		Object value = values.get(key);

		writeValue(out, value);
            }

            out.flush();

            byte[] byteData;
            byteData = bout.toByteArray();

	    // store settings to the single block
            store.addRecord(byteData, 0, byteData.length);

            // Once the store is closed, a later save fails when it enumerates records and is
            // logged.
            if (finalSave) {
                closeStore();
            }

	    return true;
        }
        catch (Exception e) {
	    errorHandler.log("Can't write settings to store: " + storeName, e);
	}
        return false;
    }

    /**
     * Type codes 1 to 5 stand for Byte, Short, Integer, String and Boolean and must match
     * writeValue; for example, Integer 7 is stored as 03 00 00 00 07.
     */
    private static Object readValue(DataInputStream in, int valueType) throws IOException {
	switch (valueType) {
	    case 1:
		return new Byte(in.readByte());
	    case 2:
		return new Short(in.readShort());
	    case 3:
		return new Integer(in.readInt());
	    case 4:
		return new String(in.readUTF());
	    case 5:
		return new Boolean(in.readBoolean());
	    default:
		throw new IOException("Bad data type");
	}
    }

    /**
     * Any other value type throws IOException, which fails the whole save.
     */
    private static void writeValue(DataOutputStream out, Object value) throws IOException {
	if (value instanceof Byte) {
	    out.writeByte(1);
	    out.writeByte(((Byte) value).byteValue());
	}
	else if (value instanceof Short) {
	    out.writeByte(2);
	    out.writeShort(((Short) value).shortValue());
	}
	else if (value instanceof Integer) {
	    out.writeByte(3);
	    out.writeInt(((Integer) value).intValue());
	}
	else if (value instanceof String) {
	    out.writeByte(4);
	    out.writeUTF((String) value);
	}
	else if (value instanceof Boolean) {
	    out.writeByte(5);
	    out.writeBoolean(((Boolean) value).booleanValue());
	}
	else {
	    throw new IOException("Bad data type: " + value.getClass());
	}
    }

    /**
     * A missing key throws IllegalStateException rather than returning null, so a key must be put
     * before it is read.
     */
    public final synchronized Object getSetting(String key) {
        Object ret = values.get(key);

        if (ret == null) {
            throw new IllegalStateException("Can't get settings: " + key);
        }

        return ret;
    }

    public final synchronized void putSetting(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Close errors are ignored.
     */
    public final synchronized void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            // discard
        }
    }
}
