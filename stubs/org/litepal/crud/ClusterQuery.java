// Stand-in for org.litepal.crud.ClusterQuery (LitePal ORM, not served by Maven Central).
package org.litepal.crud;

import java.util.List;

/**
 * A query built by DataSupport.where(clause, values...), run by find.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }
}
