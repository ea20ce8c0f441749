// Stand-in for com.uphyca.stetho_realm.RealmInspectorModulesProvider (stetho-realm, not served by Maven Central).
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

/**
 * Stetho inspector modules with a Realm browser on top. The Realm stand-in keeps no database
 * files, so this provider offers Stetho's default modules only.
 */
public class RealmInspectorModulesProvider implements InspectorModulesProvider {

    private final Context context;

    private RealmInspectorModulesProvider(Context context) {
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        return new Stetho.DefaultInspectorModulesBuilder(context).finish();
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /** With no Realm files in this stand-in there is no schema migration to delete for. */
        public Builder withDeleteIfMigrationNeeded(boolean deleteIfMigrationNeeded) {
            return this;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider(context);
        }
    }
}
