package unnamed;

/**
 * One placed part of a shape's outline, kept for drawing its shadow.
 */
public interface PathPart {
}
