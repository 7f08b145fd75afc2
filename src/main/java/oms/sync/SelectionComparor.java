/*
 * Contract for comparing two items: their keys with an int result, and their hashes with a yes/no
 * match.
 */
package oms.sync;

public interface SelectionComparor {

    int compareKey(Object k1, Object k2);

    boolean compareHash(Object h1, Object h2);
}
