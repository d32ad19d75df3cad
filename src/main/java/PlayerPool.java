/*
 * Allocates ten empty Player slots and ten matching InputStream slots, with an index starting at
 * 0.
 */
import java.io.InputStream;

import javax.microedition.media.Player;

public class PlayerPool {
  int index;
  InputStream[] ins;
  Player[] players = null;

  public PlayerPool() {
    this.index = 0;
    this.ins = null;
    this.players = null;
    this.players = new Player[10];
    this.ins =  new InputStream[10];
  }
}
