/*
 * Holds the parsed result list of a Google elevation answer, and getResults returns that list
 * unchanged, one Elevation per result.
 */
package jp.minodex.core.json.google.response;

import java.util.Collection;

import jp.minodex.core.json.google.component.Elevation;

/**
 * The Google elevation service's answer: {"results":[{"elevation":..,...}],"status":"OK"}.
 */
public class ElevationResponse {

    private Collection<Elevation> results;

    public Collection<Elevation> getResults() {
        return results;
    }
}
