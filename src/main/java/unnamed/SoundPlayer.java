/*
 * Keeps one shared list of media players, indexed by load order, and tracks which slot is current.
 * load picks a MIME type from the file extension, creates and realizes a Player from a classpath
 * resource, and returns its slot. It returns -1 for an unknown extension or any failure. play and
 * stop then work on those slots, and closeAll closes every Player and empties the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** 
 * Generic sound player. 
 */
public final class SoundPlayer {
  public static final SoundPlayer instance = new SoundPlayer(); 

  public boolean enabled = true;
  
  private Vector players = new Vector(3);
  /**
   * Used only to reach getResourceAsStream; load makes the path absolute with a leading slash.
   */
  private final Class loaderClass = new Object().getClass();
  
  private int currentIndex = -1;

  public synchronized int load(String path, int channel) {
    int slot = -1;
    
    String type = null;
    if (path.endsWith(".wav")) {
      type = "audio/x-wav";
    } else if (path.endsWith(".midm") || path.endsWith(".midp") || path.endsWith(".mid")) {
      type = "audio/midi";
    } else if (path.endsWith(".tone")) {
      type = "audio/x-tone-seq";
    } else if (path.endsWith(".mp3")) {
      type = "audio/x-mp3";
    }

    if (type == null)
      return -1;

    Player player = null;
    try {
      player = Manager.createPlayer(loaderClass
          .getResourceAsStream("/" + path), type);
      player.realize();

      players.addElement(player);
      slot = players.size() - 1;
      
      // Loading makes the new slot current, so the next play of it starts without deallocating the
      // player that was current before.
      currentIndex = slot;
    } catch (Exception e) {
      if (player != null) player.close();
    }

    return slot;
  }
  
  public synchronized void play(int index, int loop) {
    if (!enabled) return;
    
    Player p = null;
    // The index must be a slot returned by load; -1 or a slot emptied by closeAll throws here,
    // outside the try.
    Object obj = players.elementAt(index);

    if (obj instanceof Long) {
      long tone = ((Long) obj).longValue();
      // A Long entry packs the note in its high 32 bits and the duration in its low 32 bits, and
      // the tone is played at volume 100.
      long high = tone >>> 32;
      long low = tone & 0xFFFFFFFFL;

      try {
         javax.microedition.media.Manager.playTone((int) high, (int) low, 100);
      } catch (Exception ignore) {
      }
    }

    if (obj instanceof Player)
      p = (Player) obj;

    if (p != null) {
      try {
        if (currentIndex == index) {
          p.setLoopCount(loop);
          p.start();
        } else if (currentIndex >= 0) {
          ((Player)players.elementAt(currentIndex)).deallocate();
          currentIndex = index;
          p.setLoopCount(loop);
          p.start();
        } else {
          currentIndex = index;
          p.setLoopCount(loop);
          p.start();
        }
      } catch (Exception ignore) {
      }
    }
  }
  
  public synchronized void stop() {
    try {
      if (currentIndex > -1) {
        ((Player)players.elementAt(currentIndex)).stop();
        ((Player)players.elementAt(currentIndex)).deallocate();
      }
    } catch (Exception ignore) {
    }
  }

  public void closeAll() {
    try {
      for (int i = 0; i < players.size(); i++) {
        if (players.elementAt(i) instanceof Player) {
          ((Player)players.elementAt(i)).close();
        }
      }
    } catch (IllegalStateException ignore) {
    }

    players.removeAllElements();
  }
}
