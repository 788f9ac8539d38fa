package unnamed;

public final class TagPair {
    String key;
    String value;

    public TagPair(String s, String s1) {
        key = new String(s);
        value = new String(s1);
    }
}
