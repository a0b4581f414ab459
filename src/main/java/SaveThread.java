/**
 * Writes the autosave record on its own thread; each array is stored as a count key followed by
 * numbered keys, so readers can size their loops from the count.
 */
final class SaveThread
  extends Thread
{
  public final void run()
  {
    boolean guard = Global.exceptionGuard;
    SaveData save;
    (save = new SaveData("autosave", false)).put("levels completed", Global.levelsCompleted);
    save.put("cur level", Global.currentLevel);
    save.put("xpn", Global.experience);
    save.put("coins", Global.coins);

    // The stored count must match the loop bound below, or a reader would look for keys that were
    // never written.
    save.put("wtypes", (byte)14);
    for (int i = 0; i < 14; i++)
    {
      save.put("wcount" + i, Global.weaponCounts[i]);
      save.put("wknown" + i, Global.weaponsKnown[i]);
      if (guard) {
        break;
      }
    }

    if (!guard) {
      save.put("sks", (byte)11);
    }
    for (int j = 0; j < 11; j++) {
      save.put("sk" + j, Global.skills[j]);
      if (guard) {
        break;
      }
    }

    if (!guard) {
      save.put("pitypes", (byte)6);
    }
    for (int k = 0; k < 6; k++)
    {
      save.put("picount" + k, Global.pickupCounts[k]);
      save.put("piknown" + k, Global.pickupsKnown[k]);
      if (guard) {
        return;
      }
    }

    save.put("primr", Global.primaryWeapon);
    save.put("secnd", Global.secondaryWeapon);

    save.put("lc", Global.lcState);

    // Commit comes before close so that the values just put are written out.
    save.commit();

    save.close();
  }
}
