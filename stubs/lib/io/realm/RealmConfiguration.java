// Stand-in for Realm's RealmConfiguration (io.realm), which no registry serves usably here: names the in-memory store, with the members this app calls.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File directory;
    private final String fileName;

    private RealmConfiguration(File directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    String getPath() {
        return new File(directory, fileName).getAbsolutePath();
    }

    public static class Builder {

        private final File directory;
        private String fileName = "default.realm";

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        /** A store in memory has no schema to migrate: nothing to delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName);
        }
    }
}
