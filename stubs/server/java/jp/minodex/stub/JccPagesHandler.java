package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stands in for the JCC server's category pages (POST, form body): /jcc/category_top (s_category_id:
 * the category's groups), /jcc/article_list (group_id: its articles, under its tab categories when
 * the group has tabs), /jcc/article?group_id=G (id: one article, with its image URLs), /jcc/calendar
 * (group_id, year, month: the month's holidays and the group's monthly entries, keyed by day) and
 * GET /jcc/images/NAME.png (a small image in the colour the data gives NAME). Data:
 * data/jcc_pages.json. A POST without the site's password (JccSiteHandler) gets 401, as the site's do.
 */
public class JccPagesHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject data = new Gson().fromJson(StubServer.data("jcc_pages.json"), JsonObject.class);
        String path = exchange.getRequestURI().getPath();

        if (path.startsWith("/jcc/images/")) {
            String name = path.substring("/jcc/images/".length()).replace(".png", "");
            JsonElement colour = data.getAsJsonObject("images").get(name);
            if (colour == null) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no such image\"}");
                return;
            }
            BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(colour.getAsString(), 16);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 40; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.send(exchange, 200, "image/png", png.toByteArray());
            return;
        }

        Map<String, String> params = StubServer.params(exchange);
        if (!JccSiteHandler.passwordAccepted(params)) {
            StubServer.sendJson(exchange, 401, "{\"need_auth\":true,\"authenticated\":false}");
            return;
        }

        JsonObject out = new JsonObject();
        if (path.equals("/jcc/category_top")) {
            JsonArray groups = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("groups")) {
                if (e.getAsJsonObject().get("s_category_id").getAsString().equals(params.get("s_category_id"))) {
                    groups.add(e);
                }
            }
            out.add("jcdata_topics_group", groups);
        } else if (path.equals("/jcc/article_list")) {
            JsonObject group = find(data.getAsJsonArray("groups"), "group_id", params.get("group_id"));
            if (group == null) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no such group\"}");
                return;
            }
            if (group.get("tab_flg").getAsString().equals("1")) {
                JsonObject categories = new JsonObject();
                for (JsonElement e : data.getAsJsonArray("tab_categories")) {
                    JsonObject category = e.getAsJsonObject();
                    if (category.get("group_id").equals(group.get("group_id"))) {
                        JsonObject c = new JsonObject();
                        c.add("category_nm", category.get("category_nm"));
                        c.add("category_weight", category.get("category_weight"));
                        c.add("topicsList", topics(data, group, category.get("category_id")));
                        categories.add(category.get("category_id").getAsString(), c);
                    }
                }
                out.add("categories", categories);
            } else {
                out.add("topicsList", topics(data, group, null));
            }
        } else if (path.equals("/jcc/article")) {
            String groupID = exchange.getRequestURI().getQuery().replace("group_id=", "");
            JsonObject article = find(data.getAsJsonArray("articles"), "id", params.get("id"));
            if (article == null || !article.get("group_id").getAsString().equals(groupID)) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no such article\"}");
                return;
            }
            JsonObject topic = new JsonObject();
            for (String key : new String[] {"id", "title", "ymd_str", "contents"}) {
                topic.add(key, article.get(key));
            }
            JsonArray images = article.getAsJsonArray("images");
            for (int i = 0; i < images.size(); i++) {
                topic.addProperty(String.format("ext_col_file_%02d", i + 1), "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/jcc/images/" + images.get(i).getAsString() + ".png");
            }
            out.add("jcdata_topics", topic);
        } else if (path.equals("/jcc/calendar")) {
            JsonObject calendar = data.getAsJsonObject("calendar");
            if (!calendar.get("group_id").getAsString().equals(params.get("group_id"))) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no such calendar\"}");
                return;
            }
            YearMonth month = YearMonth.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")));
            // Keyed by day; the monthly entries first, then the holidays, as the server's rows come.
            JsonObject days = new JsonObject();
            for (JsonElement e : calendar.getAsJsonArray("monthly")) {
                JsonObject entry = e.getAsJsonObject();
                int day = entry.get("day").getAsInt();
                if (day <= month.lengthOfMonth()) {
                    days.add(String.valueOf(day), day(month.atDay(day), calendar, entry));
                }
            }
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                if (!days.has(String.valueOf(day)) && holiday(month.atDay(day), calendar) != null) {
                    days.add(String.valueOf(day), day(month.atDay(day), calendar, null));
                }
            }
            JsonArray topicsList = new JsonArray();
            topicsList.add(days);
            out.add("topicsList", topicsList);
        } else {
            StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
            return;
        }
        StubServer.sendJson(exchange, 200, out.toString());
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The group's articles (of one tab category when given), as list rows, in data order. */
    private static JsonArray topics(JsonObject data, JsonObject group, JsonElement categoryID) {
        JsonArray topics = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (article.get("group_id").equals(group.get("group_id")) && (categoryID == null || categoryID.equals(article.get("category_id")))) {
                JsonObject topic = new JsonObject();
                for (String key : new String[] {"id", "group_id", "title", "ymd_str"}) {
                    topic.add(key, article.get(key));
                }
                topics.add(topic);
            }
        }
        return topics;
    }

    /** A national holiday of the data, else the weekly holiday on Sundays, else null. */
    private static String holiday(LocalDate date, JsonObject calendar) {
        JsonElement name = calendar.getAsJsonObject("holidays").get(String.format("%02d-%02d", date.getMonthValue(), date.getDayOfMonth()));
        if (name != null) {
            return name.getAsString();
        }
        return date.getDayOfWeek() == DayOfWeek.SUNDAY ? calendar.get("weekly_holiday").getAsString() : null;
    }

    /** One day's calendar object: an entry of the month, or the holiday alone. */
    private static JsonObject day(LocalDate date, JsonObject calendar, JsonObject entry) {
        String holiday = holiday(date, calendar);
        JsonObject day = new JsonObject();
        day.addProperty("ymd_str", String.format("%04d/%02d/%02d", date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
        day.addProperty("title", entry != null ? entry.get("title").getAsString() : holiday);
        day.addProperty("ext_col_01", holiday != null ? holiday : "");
        day.addProperty("ext_col_03", entry != null ? entry.get("event").getAsString() : "0");
        day.addProperty("ext_col_04", entry != null ? entry.get("detail").getAsString() : calendar.get("holiday_detail").getAsString());
        return day;
    }
}
