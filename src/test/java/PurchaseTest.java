/*
 * Tests the paid SMS request against the test Connection in org.microemu.cldc.sms, which records
 * each sent message in sent and replies to every connection in listening. A request is refused
 * when Connection.paid is false or the mj13.sms.number property is missing. With both set, picking
 * a character or running out of points sends one message and the game carries on. Connection's
 * fields and the system property are static and shared by all tests, so each test sets them
 * itself, either inline or through pay().
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.jalrevex.smartge.engin.msm.SmsCallback;

import org.microemu.cldc.sms.Connection;

public class PurchaseTest {
	@Test
	public void refusedWithoutNumberOrWithoutConnection() throws Exception {
		Emu.start();
		Connection.paid = false;
		Connection.sent.removeAllElements();
		System.getProperties().remove("mj13.sms.number");
		// With the number property removed, the request fails and returns false.
		assertFalse(new SmsCallback().sendRequest(200));
		System.setProperty("mj13.sms.number", "1065");
		// With the number set but paid false, openConnection throws ConnectionNotFoundException,
		// so the request fails again.
		assertFalse("no sms: connection, as in the emulator", new SmsCallback().sendRequest(200));
		assertTrue(Connection.sent.isEmpty());
	}

	@Test
	public void paidCharacterStartsTheGame() throws Exception {
		pay();
		Emu.title();
		Emu.key(Emu.FIRE);
		Emu.waitFor(CharSelectCanvas.class);
		Emu.keys(Emu.RIGHT, Emu.FIRE, Emu.LEFT_SOFT);
		Emu.game();
		assertEquals("1", Emu.stored("HUMAN"));
		// Connection.send stores the address and payload joined by one space.
		assertEquals("sms://1065 200", Connection.sent.lastElement());
		replied();
	}

	@Test
	public void paidMoneyGoesToYourHandAndPlayGoesOn() throws Exception {
		pay();
		final MahjongCanvas game = Emu.newGame();
		MahjongHand you = Emu.yourTurn(game);
		// Subtracts 5000 points so that this hand must pay to keep playing.
		you.adjustPoints(-5000);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return game.screenState == 2;
			}
		});
		Emu.key(Emu.LEFT_SOFT);
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return game.screenState == 0;
			}
		});
		// The purchase restores the points to exactly 5000, and the same game canvas stays
		// current.
		assertEquals(5000, you.getPoints());
		assertSame(game, Emu.current());
		replied();
		Emu.key(Emu.FIRE);
		// One more history entry after FIRE shows that the round went on.
		assertEquals("play goes on", 1, you.getHistorySize());
	}

	private static void pay() throws Exception {
		Emu.start();
		Connection.paid = true;
		System.setProperty("mj13.sms.number", "1065");
	}

	/** The reply came back through the receiver, whose connection the callback closed. */
	private static void replied() throws Exception {
		// Connection.close removes itself from listening, so an empty list means every receiver
		// that got the reply has closed.
		Emu.until(new Emu.Condition() {
			public boolean holds() {
				return Connection.listening.isEmpty();
			}
		});
	}
}
