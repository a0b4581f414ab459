/**
 * When run as a thread, writes campaign progress from GameBootstrap into the "autosave" PrefStore.
 * It stores level counters, hero values and coins, then 14 item entries, 11 spell counts and 6
 * skill entries, each table preceded by its size. It finishes with the two chosen items and the
 * hero timer. Keys are built by adding the index to a prefix, so a loader must use the same
 * prefixes and counts; save() persists the values and clear() follows it.
 */
final class SaveThread
  extends Thread
{
  public final void run()
  {
    boolean guard = GameBootstrap.exceptionGuard;
    PrefStore save;
    (save = new PrefStore("autosave", false)).putByte("levels completed", GameBootstrap.levelsCompleted);
    save.putByte("cur level", GameBootstrap.currentLevel);
    save.putLong("xpn", GameBootstrap.heroState);
    save.putLong("coins", GameBootstrap.campaignCoins);

    save.putByte("wtypes", (byte)14);
    for (int i = 0; i < 14; i++)
    {
      save.putLong("wcount" + i, GameBootstrap.itemCounts[i]);
      save.putBoolean("wknown" + i, GameBootstrap.itemUnlocked[i]);
      if (guard) {
        break;
      }
    }

    if (!guard) {
      save.putByte("sks", (byte)11);
    }
    for (int j = 0; j < 11; j++) {
      save.putLong("sk" + j, GameBootstrap.spellCounts[j]);
      if (guard) {
        break;
      }
    }

    if (!guard) {
      save.putByte("pitypes", (byte)6);
    }
    for (int k = 0; k < 6; k++)
    {
      save.putLong("picount" + k, GameBootstrap.skillLevels[k]);
      save.putBoolean("piknown" + k, GameBootstrap.skillUnlocked[k]);
      if (guard) {
        return;
      }
    }

    save.putByte("primr", GameBootstrap.savedPrimaryItem);
    save.putByte("secnd", GameBootstrap.savedSecondaryItem);

    save.putLong("lc", GameBootstrap.heroTimer);

    save.save();

    save.clear();
  }
}
