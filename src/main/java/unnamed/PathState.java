/*
 * The BitSet and the two four-slot arrays start empty and are final, so only their contents
 * change.
 */
package unnamed;

import java.util.BitSet;

/**
 * Shadow state of a built shape: flags 0 to 3 for the corners, 4 to 7 for the edges.
 */
public final class PathState {
    public final BitSet shadowFlags = new BitSet(8);
    public final PathPart[] cornerParts = new PathPart[4];
    public final PathPart[] edgeParts = new PathPart[4];
}
