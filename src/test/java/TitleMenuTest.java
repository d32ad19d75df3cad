/*
 * Drives the title menu with key presses. Going UP from entry 0 wraps to index 5, and entries 3
 * and 4 open Forms whose first command returns to the same menu canvas. The second test has
 * onSplashFinished build a fresh menu. It then checks that keys pressed as soon as that menu shows
 * neither move the selection nor leave the menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TitleMenuTest {
	/**
	 * getCommands is not public on Displayable, so it is called by reflection. The first command
	 * is then sent to commandAction as if the user had chosen it.
	 */
	private static void back(Displayable form) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Emu.access().commandAction((Command) ((Vector) commands.invoke(form)).firstElement(), form);
	}

	@Test
	public void diceMovesAndRulesAndAboutReturn() throws Exception {
		MahjongCanvas2 menu = Emu.title();
		Emu.key(Emu.UP);
		assertEquals("wraps to the last entry", 5, menu.selectedIndex);
		Emu.key(Emu.DOWN);
		assertEquals(0, menu.selectedIndex);
		Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN);
		assertEquals(3, menu.selectedIndex);

		Emu.key(Emu.FIRE);
		back(Emu.waitFor(Form.class));
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return Emu.current() instanceof MahjongCanvas2;
			}
		});
		assertSame(menu, Emu.current());

		// DOWN moves from entry 3 to entry 4, and FIRE opens a form holding one item.
		Emu.keys(Emu.DOWN, Emu.FIRE);
		Form about = Emu.waitFor(Form.class);
		assertEquals(1, about.size());
		back(about);
		assertSame(menu, Emu.waitFor(MahjongCanvas2.class));
	}

	@Test
	public void keysWaitForTheIntro() throws Exception {
		Emu.title();
		// Clears menuScreen by reflection, so the menu read back below is the one that
		// onSplashFinished sets.
		Emu.set(Emu.midlet, "menuScreen", null);
		Emu.midlet.onSplashFinished(null);
		final MahjongCanvas2 menu = (MahjongCanvas2) Emu.get(Emu.midlet, "menuScreen");
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return Emu.current() == menu;
			}
		});
		Emu.keys(Emu.DOWN, Emu.FIRE);
		// The selection stays at 0 and nothing opens, which shows that the keys were ignored.
		assertEquals(0, menu.selectedIndex);
		assertSame(menu, Emu.current());
	}
}
