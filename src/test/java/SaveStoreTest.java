/*
 * Checks that SaveStore values persist across close and open of the same named store. A later save
 * overwrites one key, and a key left untouched keeps its earlier value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveStoreTest {
	@Test
	public void valuesSurviveClosingAndOpening() throws Exception {
		Emu.start();
		SaveStore store = SaveStore.open("SAVETEST");
		// A store with nothing saved under this key returns null.
		assertNull(store.getValue("HUMAN"));
		store.setValue("HUMAN", "3");
		store.setValue("WIND", "2");
		store.save();
		store.close();

		store = SaveStore.open("SAVETEST");
		assertEquals("3", store.getValue("HUMAN"));
		store.setValue("HUMAN", "12");
		store.save();
		store.close();

		store = SaveStore.open("SAVETEST");
		assertEquals("12", store.getValue("HUMAN"));
		assertEquals("2", store.getValue("WIND"));
	}
}
