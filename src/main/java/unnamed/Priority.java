package unnamed;

/**
 * Constants are declared as DEFAULT, VERY_LOW, HIGHEST, so ordinal values do not follow rank.
 */
public enum Priority {

    DEFAULT,
    VERY_LOW,
    HIGHEST,
}
