/**
 * Writes the lobby progress to the "btautosave" record store on its own thread. It records the
 * coin total, then a count of 14 followed by wcount0 to wcount13, then 11 followed by sk0 to sk10,
 * then 6 followed by picount0 to picount5, and finally currentHealth under "bm". It then calls
 * save, which adds the stamp and checksum, and clear. Because the PrefStore is created without
 * loading, the saved record holds only these keys.
 */
final class AutoSaveThread extends Thread {
    public final void run() {
        boolean guard = GameBootstrap.exceptionGuard;
        PrefStore store = new PrefStore("btautosave", false);
        store.putLong("btcoins", GameBootstrap.lobbyCoins);
        store.putByte("wtypes", (byte)14);
        int i = 0;

        while(true) {
            if(i < 14) {
                store.putLong("wcount" + i, GameBootstrap.lobbyWeaponCounts[i]);
                ++i;
                if(guard) {
                    break;
                }

                if(!guard) {
                    continue;
                }
            }

            store.putByte("sks", (byte)11);
            break;
        }

        int j = 0;

        while(true) {
            if(j < 11) {
                store.putLong("sk" + j, GameBootstrap.lobbySkills[j]);
                ++j;
                if(guard) {
                    break;
                }

                if(!guard) {
                    continue;
                }
            }

            store.putByte("pitypes", (byte)6);
            break;
        }

        int k = 0;

        while(k < 6) {
            store.putLong("picount" + k, GameBootstrap.lobbyPiCounts[k]);
            ++k;
            if(guard) {
                return;
            }

            if(guard) {
                break;
            }
        }

        store.putLong("bm", GameBootstrap.currentHealth);
        store.save();
        store.clear();
    }
}
