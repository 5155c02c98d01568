package com.jalridor.apps.ddcompletereference;

import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import org.robolectric.RuntimeEnvironment;

/** The content database as the start screen leaves it, plus rows imported as the app imports them. */
class DmTestData {

    static DndDatabase database(String importJson) throws Exception {
        DndDatabase db = new DndDatabase(RuntimeEnvironment.getApplication());
        db.ensureDatabase(RuntimeEnvironment.getApplication());
        db.upgradeDatabase(0);
        if (importJson != null) {
            db.importData(importJson, false);
        }
        return db;
    }
}
