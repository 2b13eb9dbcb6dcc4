package com.hp.sdn.misc;

/**
 * A name and value appended to a REST URI's query string.
 */
public class QueryParameter {
    private final String name;
    private final String value;

    /**
     * Both values are kept as given: nothing here checks for null or encodes them.
     */
    public QueryParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
