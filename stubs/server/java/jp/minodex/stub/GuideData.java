package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The town data shared by the guide's stand-in handlers (GuideHandler, GeoHandler, TileHandler):
 * the places (data/places.json), the elevation grid (data/elevation_grid.json), the
 * municipalities (data/municipalities.json) and the alerts (data/alerts.json).
 */
final class GuideData {

    private GuideData() {
    }

    static JsonObject json(String name) throws IOException {
        return new Gson().fromJson(StubServer.data(name), JsonObject.class);
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The municipality whose centroid is nearest, if the point is within its radius; else null. */
    static JsonObject municipalityAt(double lat, double lng) throws IOException {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : json("municipalities.json").getAsJsonArray("municipalities")) {
            JsonObject m = e.getAsJsonObject();
            double d = distanceKm(lat, lng, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = m;
            }
        }
        return best != null && bestDistance <= best.get("radiusKm").getAsDouble() ? best : null;
    }

    /**
     * The elevation in metres, interpolated bilinearly from the grid (sea counts as 0); null
     * outside the grid. With landOnly, also null where the nearest grid point is sea.
     */
    static Double elevation(double lat, double lng, boolean landOnly) throws IOException {
        JsonObject grid = json("elevation_grid.json");
        JsonArray rows = grid.getAsJsonArray("rows");
        double step = grid.get("step").getAsDouble();
        double fi = (lat - grid.get("latitudeFrom").getAsDouble()) / step;
        double fj = (lng - grid.get("longitudeFrom").getAsDouble()) / step;
        int i = (int) Math.floor(fi);
        int j = (int) Math.floor(fj);
        int columns = rows.get(0).getAsJsonArray().size();
        if (i < 0 || j < 0 || i >= rows.size() - 1 || j >= columns - 1) {
            return null;
        }
        double di = fi - i;
        double dj = fj - j;
        if (landOnly && cell(rows, (int) Math.round(fi), (int) Math.round(fj)) == null) {
            return null;
        }
        return value(rows, i, j) * (1 - di) * (1 - dj) + value(rows, i + 1, j) * di * (1 - dj)
                + value(rows, i, j + 1) * (1 - di) * dj + value(rows, i + 1, j + 1) * di * dj;
    }

    /** True where the nearest grid point is sea (the tiles colour it). */
    static boolean isSea(double lat, double lng) throws IOException {
        return elevation(lat, lng, false) != null && elevation(lat, lng, true) == null;
    }

    private static Double cell(JsonArray rows, int i, int j) {
        JsonElement e = rows.get(i).getAsJsonArray().get(j);
        return e.isJsonNull() ? null : e.getAsDouble();
    }

    private static double value(JsonArray rows, int i, int j) {
        Double v = cell(rows, i, j);
        return v == null ? 0.0 : v;
    }
}
