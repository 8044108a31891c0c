package jp.minodex.core.json.commons;

import java.util.Collection;

/**
 * The alerts shown on the map buttons of a municipality: the L-alert items (commons) and the
 * weather items (jmx), each sorted by level, highest first.
 */
public class LabelResponse {

    private Collection<Commons> commons;
    private Collection<Commons> jmx;

    public Collection<Commons> getCommons() {
        return commons;
    }

    public Collection<Commons> getJmx() {
        return jmx;
    }
}
