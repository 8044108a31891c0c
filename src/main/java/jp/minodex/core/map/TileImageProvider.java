/*
 * Supplies map tiles to a Google Maps tile overlay by downloading one PNG per tile coordinate.
 * setVisible can switch the provider off, after which getTile answers NO_TILE without making any
 * request.
 */
package jp.minodex.core.map;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.jcdata.tvm1.R;
import jp.minodex.core.application.AppUtil;

/**
 * Loads the tiles of one tile set from the tile service, `<config_tile_url>/<set>/<z>/<x>/<y>.png`.
 * An invisible provider gives no tiles.
 */
public class TileImageProvider implements TileProvider {

    private String baseURLString;
    private int tileWidth;
    private int tileHeight;
    /** The kind of tiles ("map"); the only kind the tile service has. */
    private String tileType;
    private String tileSetName;
    private boolean visible = true;

    public TileImageProvider(Context context, int tileWidth, int tileHeight, String tileType, String tileSetName) {
        this.baseURLString = context.getString(R.string.config_tile_url);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileType = tileType;
        this.tileSetName = tileSetName;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (!visible) {
            return NO_TILE;
        }
        // For example, zoom 10, x 908 and y 403 give <base>/<set>/10/908/403.png, with zoom coming
        // before x and y in the path.
        String URLString = baseURLString + "/" + tileSetName + "/" + zoom + "/" + x + "/" + y + ".png";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URLString).openConnection();
            try {
                // Any status other than 200 yields NO_TILE rather than an error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return NO_TILE;
                }
                return new Tile(tileWidth, tileHeight, AppUtil.readAll(connection.getInputStream()));
            } finally {
                // Runs on every path, including the early NO_TILE return.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including one while reading the body, is logged with the URL and
            // becomes NO_TILE, and tileType is used only in this message.
            Log.e(AppUtil.getTag(), "Loading a " + tileType + " tile failed: " + URLString, e);
            return NO_TILE;
        }
    }
}
