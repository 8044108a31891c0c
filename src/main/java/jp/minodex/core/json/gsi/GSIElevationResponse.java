package jp.minodex.core.json.gsi;

/**
 * The GSI elevation service's answer: {"elevation":..,"hsrc":".."}. Where GSI has no data it
 * sends "-----", which does not parse as a number.
 */
public class GSIElevationResponse {

    private Double elevation;

    public Double getElevation() {
        return elevation;
    }
}
