/*
 * Interface with no methods of its own; its nested Factory builds one from an
 * OpenHelperConfiguration.
 */
package unnamed;

public interface SupportSQLiteOpenHelper {

    interface Factory {
        SupportSQLiteOpenHelper create(OpenHelperConfiguration configuration);
    }
}
