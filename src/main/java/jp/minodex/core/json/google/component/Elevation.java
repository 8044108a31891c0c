package jp.minodex.core.json.google.component;

/**
 * One result of the Google elevation service: the elevation in metres.
 */
public class Elevation {

    private Double elevation;

    public Double getElevation() {
        return elevation;
    }
}
