package app.reminder;

import org.garvivo.android.catcollection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The collectable stamps: ids 1 to STAMPS.length, each mapped to its drawable. The owned ids are
 * kept in Preferences.
 */
public class StampManager {
    /**
     * Index i holds stamp id i + 1, and the table length is the number of stamps.
     */
    private static final int[] STAMPS = {
            R.drawable.stamp_01, R.drawable.stamp_02, R.drawable.stamp_03, R.drawable.stamp_04,
            R.drawable.stamp_05, R.drawable.stamp_06, R.drawable.stamp_07, R.drawable.stamp_08,
            R.drawable.stamp_09, R.drawable.stamp_10, R.drawable.stamp_11, R.drawable.stamp_12
    };
    private static final StampManager instance = new StampManager();
    private final Random random = new Random();

    public static StampManager getInstance() {
        return instance;
    }

    public int getImageResId(int stampId) {
        return STAMPS[stampId - 1];
    }

    public int getStampImageId(int stampId) {
        return getImageResId(stampId);
    }

    public List<Integer> getOwnedStamps() {
        List<Integer> owned = new ArrayList<>();
        // "".split(",") gives one empty entry, which is skipped below, so owning no stamps yields
        // an empty list.
        for (String id : Preferences.getInstance().getOwnedStamps().split(",")) {
            if (!id.isEmpty()) {
                owned.add(Integer.parseInt(id));
            }
        }
        return owned;
    }

    /** Adds the stamp to the owned ones; returns true when it was not owned before. */
    public boolean addStamp(int stampId) {
        List<Integer> owned = getOwnedStamps();
        if (owned.contains(stampId)) {
            return false;
        }
        String stored = Preferences.getInstance().getOwnedStamps();
        // The first id is stored without a comma, which keeps empty entries out of the list.
        Preferences.getInstance().setOwnedStamps(stored.isEmpty() ? "" + stampId : stored + "," + stampId);
        return true;
    }

    /** A random stamp id from the whole table, owned or not. */
    public int drawStamp() {
        // nextInt excludes its bound, so ids run from 1 to 12 with the current table.
        return random.nextInt(STAMPS.length) + 1;
    }

    /** Four different random stamps not yet owned, or null when fewer than four remain. */
    public List<Integer> getBonusStampIds() {
        List<Integer> free = new ArrayList<>();
        List<Integer> owned = getOwnedStamps();
        for (int id = 1; id <= STAMPS.length; id++) {
            if (!owned.contains(id)) {
                free.add(id);
            }
        }
        // For example, with 9 of 12 owned only 3 are free, so null is returned.
        if (free.size() < 4) {
            return null;
        }
        Collections.shuffle(free, random);
        return new ArrayList<>(free.subList(0, 4));
    }
}
