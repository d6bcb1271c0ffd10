/*
 * Returns an unmodifiable copy of a list; null elements throw.
 */
package unnamed;

import java.util.List;

public final class ListSnapshots {

    public static <T> List<T> copyOf(List<T> list) {
        return List.copyOf(list);
    }
}
