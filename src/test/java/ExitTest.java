import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEntryEndsTheMidlet() throws Exception {
		Emu.title();
		Emu.keys(Emu.UP, Emu.FIRE);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Emu.midlet;
			}
		});
	}
}
