/*
 * Keeps string settings in a Hashtable and writes them all as a single RMS record. open creates or
 * opens the named record store and loads its record; setValue and getValue touch only memory, so
 * save must be called to persist changes. Each pair is laid out as a length byte and the key's
 * bytes, then a length byte and the value's bytes; for example, HUMAN = "0" becomes 5, H, U, M, A,
 * N, 1, 0, eight bytes in all.
 */
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore {
	private Hashtable data;
	private RecordStore store;

	private SaveStore(String store) throws RecordStoreException {
		this.data = new Hashtable();
		this.store = RecordStore.openRecordStore(store, true);
	}

	/**
	 * Close errors are caught and dropped.
	 */
	public void close() {
		try {
			this.store.closeRecordStore();
		} catch (RecordStoreNotOpenException rnoe) {
		} catch (RecordStoreException rse) {
		}
	}

	public void save() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Enumeration en = this.data.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			// Each length takes one byte, and the reader turns each following byte back into one
			// char.
			bos.write((byte) key.length());
			bos.write(key.getBytes(), 0, key.length());
			String val = (String) this.data.get(key);
			bos.write((byte) val.length());
			bos.write(val.getBytes(), 0, val.length());
		}

		// A new store has no record yet, so the first save adds one, which gets ID 1 because RMS
		// numbers records from 1; later saves overwrite record 1. Failures are not reported to the
		// caller.
		if (recordCount() == 0)
			appendRecord(bos.toByteArray());
		else
			writeRecord(bos.toByteArray());
	}

	private void writeRecord(byte[] bytes) {
		try {
			this.store.setRecord(1, bytes, 0, bytes.length);
		} catch (RecordStoreNotOpenException rnoe) {
		} catch (InvalidRecordIDException irie) {
		} catch (RecordStoreException rse) {
		}
	}

	private void appendRecord(byte[] bytes) {
		try {
			this.store.addRecord(bytes, 0, bytes.length);
		} catch (RecordStoreNotOpenException rnoe) {
		} catch (RecordStoreException rse) {
		}
	}

	public String getValue(String key) {
		return ((String) this.data.get(key));
	}

	/**
	 * Hashtable rejects null keys and values, so both must be non-null.
	 */
	public void setValue(String key, String value) {
		this.data.put(key, value);
	}

	/**
	 * Returns null when the record store cannot be opened or its contents cannot be read; in the
	 * second case the store is closed first.
	 */
	public static SaveStore open(String name) {
		SaveStore store = createStore(name);
		if ((store == null) || (store.loadAll()))
			return store;

		store.close();
		return null;
	}

	private boolean loadAll() {
		boolean loaded = true;
		// -1 means the store was not open. With zero records nothing is loaded; exactly one record
		// is parsed, and any other count is accepted as loaded without reading.
		byte count = recordCount();
		if (count == -1)
			loaded = false;
		else if (count == 1) {
			loaded = parseRecord();
		}

		return loaded;
	}

	private boolean parseRecord() {
		byte[] bytes = readRecord();
		return ((bytes != null) && (parseEntries(bytes)));
	}

	private boolean parseEntries(byte[] bytes) {
		int pos = 0;
		while (pos < bytes.length) {
			// Reads a length-prefixed key, then a value, until the bytes run out; a repeated key
			// keeps the later value.
			byte len = bytes[(pos++)];
			int end = pos + len;
			StringBuffer key = new StringBuffer();
			while (pos < end) {
				key.append("" + (char) bytes[(pos++)]);
			}
			len = bytes[(pos++)];
			end = pos + len;
			StringBuffer value = new StringBuffer();
			while (pos < end) {
				value.append("" + (char) bytes[(pos++)]);
			}
			this.data.put(key.toString(), value.toString());
		}
		return true;
	}

	private byte[] readRecord() {
		byte[] bytes = null;
		try {
			bytes = this.store.getRecord(1);
		} catch (RecordStoreNotOpenException rnoe) {
		} catch (InvalidRecordIDException irie) {
		} catch (RecordStoreException rse) {
		}
		return bytes;
	}

	/**
	 * getNumRecords is cut down to a byte; -1 stands for a store that is not open.
	 */
	private byte recordCount() {
		byte count = -1;
		try {
			count = (byte) this.store.getNumRecords();
		} catch (RecordStoreNotOpenException rnoe) {
		}
		return count;
	}

	private static SaveStore createStore(String name) {
		SaveStore store = null;
		try {
			store = new SaveStore(name);
		} catch (RecordStoreException rse) {
		}
		return store;
	}
}
