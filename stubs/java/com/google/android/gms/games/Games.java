// Stand-in for Play Games services (not served): achievements unlocked are kept for the process,
// and the achievements screen intent lists them.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class Achievements {
        private static final Set<String> unlocked = new LinkedHashSet<String>();

        /**
         * Unlocks here only stay in process memory and the log; Play Games services records them
         * on its servers.
         */
        public static synchronized void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
            Log.i("Games", "unlock " + id);
        }

        public static synchronized Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putExtra("unlocked", unlocked.toArray(new String[0]));
        }
    }
}
