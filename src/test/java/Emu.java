import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator, headless in the test JVM, once per JVM (each test class runs
 * in a JVM of its own), and drives it the way the emulator does: keys go through its display access.
 */
final class Emu {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameMidlet midlet;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized GameMidlet start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
					"--appclassloader", "system", "GameMidlet" });
			waitFor(MahjongCanvas2.class);
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/**
	 * Empties the record store, then shows a new title menu, as the other screens do, past its intro.
	 */
	static MahjongCanvas2 title() throws Exception {
		start();
		RecordStore rs = RecordStore.openRecordStore("MJ13", true);
		if (rs.getNumRecords() > 0) {
			// One entry, an empty key with an empty value: SaveStore reads an empty record as unreadable.
			rs.setRecord(1, new byte[2], 0, 2);
		}
		rs.closeRecordStore();
		set(midlet, "menuScreen", null);
		midlet.onSplashFinished(null);
		return menu();
	}

	/** Waits for the title menu that the MIDlet holds, past its intro. */
	static MahjongCanvas2 menu() throws Exception {
		until(new Condition() {
			public boolean holds() throws Exception {
				MahjongCanvas2 menu = (MahjongCanvas2) get(midlet, "menuScreen");
				return menu != null && current() == menu && !menu.introVisible;
			}
		});
		return (MahjongCanvas2) current();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return access().getCurrent();
	}

	/** Presses and releases a key, and waits until the display has handled both. */
	static void key(int keyCode) throws Exception {
		DisplayAccess access = access();
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
		final Object done = new Object();
		synchronized (done) {
			access.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(10000);
		}
	}

	static void keys(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			key(keyCodes[i]);
		}
	}

	static void until(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; current screen " + current());
			}
			Thread.sleep(20);
		}
	}

	static <T> T waitFor(final Class<T> type) throws Exception {
		until(new Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletAccess() != null && type.isInstance(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
			}
		});
		return type.cast(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
	}

	/** A value as the record store "MJ13" holds it now. */
	static String stored(String key) {
		return SaveStore.open("MJ13").getValue(key);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	private static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
	/** A new game, as character select starts it: your character 0 against opponent 4. */
	static MahjongCanvas newGame() throws Exception {
		title();
		midlet.getSaveStore().setValue("HUMAN", "0");
		midlet.getSaveStore().setValue("HANDHELD", "4");
		midlet.getSaveStore().save();
		midlet.newGame();
		return waitFor(MahjongCanvas.class);
	}

	/** Waits for the game screen that the MIDlet started last. */
	static MahjongCanvas game() throws Exception {
		until(new Condition() {
			public boolean holds() throws Exception {
				return current() != null && current() == get(midlet, "gameScreen");
			}
		});
		return (MahjongCanvas) current();
	}

	static MahjongHand[] players(MahjongCanvas game) throws Exception {
		return (MahjongHand[]) get(game, "players");
	}

	/** The index of your hand, the East seat's. */
	static int mine(MahjongCanvas game) throws Exception {
		return players(game)[0].getSeatWind() == 0 ? 0 : 1;
	}

	static int turn(MahjongCanvas game) throws Exception {
		return ((Byte) get(game, "turnCounter")).byteValue() % 2;
	}

	static byte mode(MahjongCanvas game) throws Exception {
		return ((Byte) get(game, "mode")).byteValue();
	}

	/**
	 * Waits until it is your turn and the game waits for your keys; declines claim offers and
	 * dismisses quad dialogs on the way.
	 */
	static MahjongHand yourTurn(final MahjongCanvas game) throws Exception {
		until(new Condition() {
			public boolean holds() throws Exception {
				boolean idle = game.step == -1 && ((Integer) get(game, "effectType")).intValue() == 0;
				if (idle && (mode(game) == 17 || mode(game) == 14)) {
					key(mode(game) == 17 ? FIRE : DOWN);
				}
				if (!idle || mode(game) != 5 || turn(game) != mine(game)) {
					return false;
				}
				// The draw that led here may still be running on the game's thread: wait a pass.
				Thread.sleep(300);
				return game.step == -1 && mode(game) == 5 && turn(game) == mine(game);
			}
		});
		return players(game)[mine(game)];
	}
}
