import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEntryEndsTheMidletAndDestroyAppClosesTheStore() throws Exception {
		Emu.title();
		Object store = Emu.get(Emu.midlet.getSaveStore(), "store");
		Emu.keys(Emu.UP, Emu.FIRE);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Emu.midlet;
			}
		});
		// notifyDestroyed leaves destroyApp to the host; a phone calls it when it ends the MIDlet.
		Method destroyApp = GameMidlet.class.getDeclaredMethod("destroyApp", boolean.class);
		destroyApp.setAccessible(true);
		destroyApp.invoke(Emu.midlet, Boolean.TRUE);
		assertEquals(Boolean.FALSE, Emu.get(store, "open"));
	}
}
