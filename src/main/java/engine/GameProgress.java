package engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Level progress and the five best scores, kept in the phone's record store. The store holds one
 * record of ints: the number of unlocked levels (0 before the first game), then the scores, highest
 * first. Every call reads or writes the store itself.
 */
public final class GameProgress
{
  private static final String STORE      = "progress";
  private static final int    MAX_SCORES = 5;

  public static int getUnlockedLevels()
  {
    return load()[0];
  }

  public static void setUnlockedLevels(int levels)
  {
    int[] data = load();
    data[0] = levels;
    save(data);
  }

  public static int[] getScores()
  {
    int[] data = load();
    // data[0] is the level count, so the scores are the rest: none before the first score.
    int[] scores = new int[data.length - 1];
    System.arraycopy(data, 1, scores, 0, scores.length);
    return scores;
  }

  /**
   * Enters the score into the table, keeping its order and its five-entry limit. Returns true when
   * the table changed: a score only enters a full table above its lowest entry.
   */
  public static boolean submitScore(short score)
  {
    int[] data = load();
    int pos = 1;
    // Index 0 is the level count, so scores start at 1; the loop stops at the first entry below
    // score, so equal scores stay above the new one.
    while (pos < data.length && data[pos] >= score)
      pos++;
    // pos 6 means five scores, all at least this one.
    if (pos > MAX_SCORES)
      return false;
    // One int more than now, capped at the level count plus five scores. With data of 6 and pos 3:
    // data[0..2] are copied, score goes to 3, data[3..4] follow, and data[5] drops off.
    int[] table = new int[Math.min(data.length + 1, MAX_SCORES + 1)];
    System.arraycopy(data, 0, table, 0, pos);
    table[pos] = score;
    System.arraycopy(data, pos, table, pos + 1, table.length - pos - 1);
    save(table);
    return true;
  }

  private static int[] load()
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(STORE, true);
      // An empty store reads as 0 levels and no scores; a failed read gives the same.
      if (store.getNumRecords() == 0)
        return new int[1];
      byte[] record = store.getRecord(1);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      // Four bytes an int; trailing bytes short of a whole int are ignored.
      int[] data = new int[record.length / 4];
      for (int i = 0; i < data.length; i++)
        data[i] = in.readInt();
      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new int[1];
    }
    finally
    {
      close(store);
    }
  }

  private static void save(int[] data)
  {
    RecordStore store = null;
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < data.length; i++)
        out.writeInt(data[i]);
      byte[] record = bytes.toByteArray();
      store = RecordStore.openRecordStore(STORE, true);
      // Only record 1 is used: the first save adds it, later ones overwrite it.
      if (store.getNumRecords() == 0)
        store.addRecord(record, 0, record.length);
      else
        store.setRecord(1, record, 0, record.length);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      close(store);
    }
  }

  private static void close(RecordStore store)
  {
    try
    {
      if (store != null)
        store.closeRecordStore();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }
}
