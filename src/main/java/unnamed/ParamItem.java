package unnamed;

/**
 * A row of a list of parameters: a key and its value as text.
 */
public interface ParamItem {
    String getKey();

    String getValue();
}
