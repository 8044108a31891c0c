/*
 * Draws each tile itself from 32-pixel blocks, unlike the GSI service, which serves prepared map
 * images: a block takes its sea colour when GuideData marks its Web Mercator centre as sea, and on
 * "relief" its land colour darkens with elevation.
 */
package jp.minodex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the map tile service (GSI tile sets): GET /tiles/<set>/<z>/<x>/<y>.png gives a
 * 256x256 PNG drawn for that tile: the set's land colour, darker with the elevation for "relief",
 * sea (from data/elevation_grid.json) in the set's sea colour, and a thin tile border. Sets: std,
 * pale, ort, relief; another set is 404.
 */
public class TileHandler implements HttpHandler {

    private static final int SIZE = 256;
    private static final int BLOCK = 32;
    private static final Map<String, Color[]> COLOURS = new HashMap<String, Color[]>();

    static {
        System.setProperty("java.awt.headless", "true");
        // land, sea
        COLOURS.put("std", new Color[]{new Color(240, 238, 228), new Color(170, 211, 223)});
        COLOURS.put("pale", new Color[]{new Color(248, 248, 248), new Color(225, 235, 240)});
        COLOURS.put("ort", new Color[]{new Color(70, 100, 60), new Color(30, 50, 80)});
        COLOURS.put("relief", new Color[]{new Color(200, 180, 140), new Color(150, 190, 220)});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /tiles/<set>/<z>/<x>/<y>.png
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Color[] colours = parts.length == 6 ? COLOURS.get(parts[2]) : null;
        if (colours == null || !parts[5].endsWith(".png")) {
            StubServer.sendJson(exchange, 404, "{\"error\":\"no such tile\"}");
            return;
        }
        int z = Integer.parseInt(parts[3]);
        int x = Integer.parseInt(parts[4]);
        int y = Integer.parseInt(parts[5].substring(0, parts[5].length() - 4));

        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        double n = Math.pow(2, z);
        for (int by = 0; by < SIZE; by += BLOCK) {
            for (int bx = 0; bx < SIZE; bx += BLOCK) {
                // the block's centre in lat/lng (Web Mercator)
                double lng = (x + (bx + BLOCK / 2.0) / SIZE) / n * 360.0 - 180.0;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (by + BLOCK / 2.0) / SIZE) / n))));
                Color colour = colours[0];
                if (GuideData.isSea(lat, lng)) {
                    colour = colours[1];
                } else if ("relief".equals(parts[2])) {
                    Double elevation = GuideData.elevation(lat, lng, true);
                    if (elevation != null) {
                        float shade = (float) Math.max(0.5, 1 - elevation / 300.0);
                        colour = new Color((int) (colour.getRed() * shade), (int) (colour.getGreen() * shade), (int) (colour.getBlue() * shade));
                    }
                }
                g.setColor(colour);
                g.fillRect(bx, by, BLOCK, BLOCK);
            }
        }
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.dispose();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.send(exchange, 200, "image/png", png.toByteArray());
    }
}
