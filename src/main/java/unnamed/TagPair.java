/*
 * Pairs one tag id with its name, each copied into a new String.
 */
package unnamed;

public final class TagPair {
    String key;
    String value;

    public TagPair(String id, String name) {
        key = new String(id);
        value = new String(name);
    }
}
