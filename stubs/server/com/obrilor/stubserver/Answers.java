/*
 * The stand-in content server's answers: one per request path of the app's FSDasReq, each
 * computed from the catalog and the request's parameters (paging by pg, filters and orders,
 * search by q, top lists by play count, a new personalised batch per call, comments, login,
 * feedback, likes and reports kept while the server runs).
 */
package com.obrilor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds each answer on demand from the Catalog's lists. register() binds each path it lists to a
 * handler, and the handlers filter with where(), order with top() or byScore(), slice with page()
 * (pg from 1, nine a page) and copy fields out through pick() or array(), which deep-copy. A
 * media, video, live or topic that is not found makes require() throw IllegalArgumentException
 * instead of answering. State kept across calls sits in batches, comments (seeded from the
 * catalog, new ones put first), feedbacks, reports and likes. batches and likes are locked while
 * updated, and the lists are copy-on-write.
 */
class Answers {

    static final int PAGE_SIZE = 9;

    private static final String[] MEDIA_ITEM = {"id", "name", "still", "poster", "update", "score", "aword",
            "area", "release", "category", "actor", "vv"};
    private static final String[] VIDEO_ITEM = {"id", "name", "num", "still", "duration", "vv", "release", "share"};

    private final Catalog catalog;
    private final Map<String, Integer> batches = new HashMap<String, Integer>();

    /** what the app posted and reported while the server runs */
    final List<JsonObject> comments = new CopyOnWriteArrayList<JsonObject>();
    final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
    final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    final Map<String, Integer> likes = new HashMap<String, Integer>();

    Answers(Catalog catalog) {
        this.catalog = catalog;
        comments.addAll(catalog.list("comments"));
    }

    void register(Map<String, ContentServer.Route> routes) {
        // home, channels, app
        routes.put("/po/home/v7", p -> home());
        routes.put("/po/channel/v7", p -> obj("channels", array(catalog.list("channels"))));
        routes.put("/po/personal", this::personal);
        routes.put("/po/stevejobs", p -> catalog.object("appstore"));
        routes.put("/po/hotapp", p -> hotApps());
        routes.put("/ud/update", this::update);
        // media
        routes.put("/pm/media", p -> pick(media(p.get("id")), "id", "name", "poster", "description", "score", "director",
                "actor", "category", "release", "share"));
        routes.put("/pm/media/episode", this::episodes);
        routes.put("/pv/media/video", this::mediaVideos);
        routes.put("/pm/media/relate", p -> obj("medias", mediaItems(related(media(p.get("id"))))));
        routes.put("/pu/media/comment", this::mediaComments);
        routes.put("/pm/media/album", this::mediaAlbum);
        routes.put("/pm/media/recommend", p -> obj("medias", mediaItems(page(byScore(channelItems("medias", p)), p))));
        routes.put("/pm/media/top", this::mediaTop);
        routes.put("/pm/media/topics", p -> obj("topics", topicItems(page(channelItems("mediatopics", p), p))));
        routes.put("/pm/media/topic", p -> topic("mediatopics", "medias", p));
        routes.put("/pm/media/filters", p -> filters(channelItems("medias", p), new String[]{"area", "category", "year"}));
        routes.put("/pm/media/retrieval", p -> obj("medias", mediaItems(page(retrieve(channelItems("medias", p), p), p))));
        // video
        routes.put("/pv/video", p -> pick(video(p.get("id")), "id", "name", "share"));
        routes.put("/pv/video/relate", p -> obj("videos", videoItems(related(video(p.get("id"))))));
        routes.put("/pv/video/album", this::videoAlbum);
        routes.put("/pv/video/recommend", this::videoRecommend);
        routes.put("/pv/video/top", p -> obj("videos", videoItems(top(channelItems("videos", p), "vv"))));
        routes.put("/pv/video/topics", p -> obj("topics", topicItems(page(channelItems("videotopics", p), p))));
        routes.put("/pv/video/topic", p -> topic("videotopics", "videos", p));
        routes.put("/pv/video/subtitle", p -> obj("subtitles", array(channelItems("subtitles", p))));
        routes.put("/pv/video/subchannel", p -> obj("videos", videoItems(page(
                where(channelItems("videos", p), "subchannel", p.get("id")), p))));
        routes.put("/pv/video/filters", p -> filters(channelItems("videos", p), new String[]{"category", "year"}));
        routes.put("/pv/video/retrieval", p -> obj("videos", videoItems(page(retrieve(channelItems("videos", p), p), p))));
        // play info
        routes.put("/pp/media", this::mediaPlay);
        routes.put("/pp/video", p -> play(video(p.get("id")).get("id").getAsString(), catalog.object("videodefinitions")));
        // search
        routes.put("/ps/hotword", p -> obj("keys", names(top(catalog.list("medias"), "vv").subList(0, 8))));
        routes.put("/ps/hintword", this::hintWords);
        routes.put("/ps/media", p -> obj("medias", mediaItems(page(search("medias", p.get("q")), p))));
        routes.put("/ps/video", p -> obj("videos", videoItems(page(search("videos", p.get("q")), p))));
        // live
        routes.put("/pl/list", this::liveList);
        routes.put("/pl/play", p -> pick(live(p.get("id")), "name", "selected", "ts"));
        routes.put("/pl/epg/date", p -> epgDates());
        routes.put("/pl/epg", this::epg);
        // user
        routes.put("/pu/platform", p -> obj("platforms", array(catalog.list("platforms"))));
        routes.put("/pu/login", this::login);
        routes.put("/pu/feedback", this::feedback);
        routes.put("/pu/comment", this::comment);
        routes.put("/pu/like/media", p -> like("media:" + p.get("id")));
        routes.put("/pu/like/video", p -> like("video:" + p.get("id")));
        routes.put("/ad/deliver", p -> obj("ads", array(where(catalog.list("ads"), "place", p.get("ap")))));
        routes.put("/rp/report", p -> {
            reports.add(p);
            return new JsonObject();
        });
    }

    // ---- home, channels, app

    private JsonObject home() {
        JsonArray focus = new JsonArray();
        for (JsonObject media : top(catalog.list("medias"), "vv").subList(0, 4)) {
            focus.add(content(media, "mplay"));
        }
        JsonArray blocks = new JsonArray();
        for (JsonObject channel : catalog.list("channels")) {
            String template = channel.get("template").getAsString();
            boolean isMedia = template.equals("cmedia") || template.equals("cstill") || template.equals("cvariety");
            if (!isMedia && !template.equals("cvideo")) {
                continue;
            }
            List<JsonObject> items = top(where(catalog.list(isMedia ? "medias" : "videos"), "channel",
                    channel.get("code").getAsString()), "vv");
            JsonArray contents = new JsonArray();
            for (JsonObject item : items.subList(0, Math.min(6, items.size()))) {
                contents.add(content(item, isMedia ? "mplay" : "vplay"));
            }
            JsonObject block = pick(channel, "id", "name");
            block.addProperty("template", template.equals("cmedia") ? "poster" : "still");
            block.add("channel", pick(channel, "id", "code", "name", "template"));
            block.add("contents", contents);
            blocks.add(block);
        }
        JsonObject home = obj("focus", focus);
        home.add("blocks", blocks);
        return home;
    }

    /** the next batch of all medias for this device and channel, as one block */
    private JsonObject personal(Map<String, String> p) {
        List<JsonObject> medias = catalog.list("medias");
        String key = p.get("fudid") + "/" + p.get("channel");
        int batch;
        synchronized (batches) {
            batch = batches.containsKey(key) ? batches.get(key) + 1 : 0;
            batches.put(key, batch);
        }
        JsonArray contents = new JsonArray();
        for (int i = 0; i < Math.min(6, medias.size()); i++) {
            contents.add(content(medias.get((batch * 6 + i) % medias.size()), "mplay"));
        }
        JsonObject block = new JsonObject();
        block.addProperty("id", "personal-" + batch);
        block.addProperty("name", "猜你喜欢");
        block.addProperty("template", "poster");
        // a tap on an item opens it with the block's channel
        JsonObject channel = catalog.find("channels", "id", String.valueOf(p.get("channel")));
        block.add("channel", pick(channel != null ? channel : catalog.find("channels", "template", "cpersonal"),
                "id", "code", "name", "template"));
        block.add("contents", contents);
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        return obj("blocks", blocks);
    }

    private JsonObject hotApps() {
        JsonObject answer = catalog.object("hotapp").deepCopy();
        answer.add("hotapps", array(catalog.list("apps")));
        return answer;
    }

    /** the latest version for an older one, "none" for the latest */
    private JsonObject update(Map<String, String> p) {
        JsonObject latest = catalog.object("version").deepCopy();
        if (compareVersions(String.valueOf(p.get("v")), latest.get("version").getAsString()) >= 0) {
            JsonObject none = new JsonObject();
            none.addProperty("flag", "none");
            return none;
        }
        String url = latest.get("url").getAsString();
        latest.addProperty("md5", md5(catalog.file(url.substring(catalog.getBase().length()))));
        return latest;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- media and video

    private JsonObject media(String id) {
        return require(catalog.find("medias", "id", id), "media " + id);
    }

    private JsonObject video(String id) {
        return require(catalog.find("videos", "id", id), "video " + id);
    }

    private JsonObject episodes(Map<String, String> p) {
        JsonObject media = media(p.get("id"));
        JsonObject answer = pick(media, "name", "template");
        answer.addProperty("media", media.get("id").getAsString());
        JsonArray episodes = new JsonArray();
        for (JsonElement e : media.getAsJsonArray("episodes")) {
            episodes.add(pick(e.getAsJsonObject(), "id", "name", "num"));
        }
        answer.add("episodes", episodes);
        answer.add("definition", media.get("definitions"));
        return answer;
    }

    private JsonObject mediaVideos(Map<String, String> p) {
        JsonObject media = media(p.get("id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("media", media.get("id").getAsString());
        answer.add("videos", videoItems(where(catalog.list("videos"), "media", media.get("id").getAsString())));
        answer.add("prevues", videoItems(where(catalog.list("videos"), "prevue", media.get("id").getAsString())));
        return answer;
    }

    /** the other items of the channel, those of the same category first */
    private List<JsonObject> related(final JsonObject item) {
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject other : where(catalog.list(item.has("episodes") ? "medias" : "videos"), "channel",
                item.get("channel").getAsString())) {
            if (!other.get("id").equals(item.get("id"))) {
                others.add(other);
            }
        }
        final String category = str(item, "category");
        others.sort(Comparator.comparing((JsonObject o) -> !str(o, "category").equals(category)));
        return others;
    }

    private JsonObject mediaComments(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject comment : comments) {
            if (comment.get("media").getAsString().equals(p.get("id"))) {
                list.add(comment);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject comment : page(list, p)) {
            out.add(pick(comment, "uname", "uicon", "content"));
        }
        return obj("comments", out);
    }

    private JsonObject mediaPlay(Map<String, String> p) {
        JsonObject media = media(p.get("id"));
        for (JsonElement episode : media.getAsJsonArray("episodes")) {
            if (episode.getAsJsonObject().get("id").getAsString().equals(p.get("eid"))) {
                return play(p.get("eid"), media);
            }
        }
        throw new IllegalArgumentException("no episode " + p.get("eid"));
    }

    /** a stream per definition of the holder; its infohash is the sha1 of "<id>-<definition code>" */
    private JsonObject play(String id, JsonObject definitionHolder) {
        JsonArray streams = new JsonArray();
        for (JsonElement definition : definitionHolder.getAsJsonArray("definitions")) {
            JsonObject stream = pick(definition.getAsJsonObject(), "code", "name");
            String hash = sha1(id + "-" + stream.get("code").getAsString());
            JsonObject file = catalog.find("files", "hash", hash);
            stream.addProperty("infohash", hash);
            stream.addProperty("size", file == null ? 0 : file.get("size").getAsLong());
            streams.add(stream);
        }
        JsonObject answer = obj("streams", streams);
        answer.addProperty("selected", streams.get(0).getAsJsonObject().get("code").getAsString());
        return answer;
    }

    /** the channel's media topics as one block before the first page's; then one block per category, two a page */
    private JsonObject mediaAlbum(Map<String, String> p) {
        JsonArray blocks = new JsonArray();
        List<JsonObject> topics = channelItems("mediatopics", p);
        if (pg(p) == 1 && !topics.isEmpty()) {
            JsonArray contents = new JsonArray();
            for (JsonObject topic : topics) {
                contents.add(content(topic, "mtopic"));
            }
            JsonObject block = new JsonObject();
            block.addProperty("id", "mtopic");
            block.addProperty("name", "专题");
            block.addProperty("template", "still");
            block.add("contents", contents);
            blocks.add(block);
        }
        blocks.addAll(groupBlocks(channelItems("medias", p), "category", "mplay", 2, p));
        return obj("blocks", blocks);
    }

    private JsonObject videoAlbum(Map<String, String> p) {
        return obj("blocks", groupBlocks(channelItems("videos", p), "subchannel", "vplay", 2, p));
    }

    private JsonArray groupBlocks(List<JsonObject> items, String key, String template, int perPage,
                                  Map<String, String> p) {
        Set<String> groups = new LinkedHashSet<String>();
        for (JsonObject item : items) {
            groups.add(str(item, key));
        }
        List<String> names = new ArrayList<String>(groups);
        int pg = pg(p);
        JsonArray blocks = new JsonArray();
        for (int i = (pg - 1) * perPage; i < Math.min(pg * perPage, names.size()); i++) {
            JsonArray contents = new JsonArray();
            for (JsonObject item : top(where(items, key, names.get(i)), "vv")) {
                contents.add(content(item, template));
            }
            JsonObject block = new JsonObject();
            block.addProperty("id", key + "-" + names.get(i));
            block.addProperty("name", groupName(key, names.get(i)));
            block.addProperty("template", "mplay".equals(template) ? "poster" : "still");
            block.add("contents", contents);
            blocks.add(block);
        }
        return blocks;
    }

    private String groupName(String key, String value) {
        if ("subchannel".equals(key)) {
            JsonObject subtitle = catalog.find("subtitles", "id", value);
            return subtitle == null ? value : subtitle.get("name").getAsString();
        }
        return value;
    }

    /** one block per subtitle of the channel, its most played videos */
    private JsonObject videoRecommend(Map<String, String> p) {
        List<JsonObject> videos = channelItems("videos", p);
        JsonArray blocks = new JsonArray();
        for (JsonObject subtitle : channelItems("subtitles", p)) {
            List<JsonObject> items = top(where(videos, "subchannel", subtitle.get("id").getAsString()), "vv");
            if (items.isEmpty()) {
                continue;
            }
            JsonArray contents = new JsonArray();
            for (JsonObject item : items) {
                contents.add(content(item, "vplay"));
            }
            JsonObject block = pick(subtitle, "id", "name");
            block.addProperty("template", "still");
            block.add("contents", contents);
            blocks.add(block);
        }
        return obj("blocks", blocks);
    }

    /** rank daily, weekly or monthly by the plays of that span; trend compares the day with the week */
    private JsonObject mediaTop(Map<String, String> p) {
        String rank = p.containsKey("rank") ? p.get("rank") : "daily";
        JsonArray out = new JsonArray();
        for (JsonObject media : top(channelItems("medias", p), rank)) {
            JsonObject item = pick(media, MEDIA_ITEM);
            long day = media.get("daily").getAsLong();
            long week = media.get("weekly").getAsLong();
            item.addProperty("trend", day * 7 > week ? 1 : day * 7 < week ? -1 : 0);
            out.add(item);
        }
        return obj("medias", out);
    }

    private JsonObject topic(String list, String itemsKey, Map<String, String> p) {
        JsonObject topic = require(catalog.find(list, "id", p.get("id")), "topic " + p.get("id"));
        JsonObject answer = pick(topic, "name", "brief");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement id : topic.getAsJsonArray(itemsKey)) {
            items.add(catalog.find(itemsKey, "id", id.getAsString()));
        }
        answer.add(itemsKey, "medias".equals(itemsKey) ? mediaItems(items) : videoItems(items));
        return answer;
    }

    /** orders, and one filter per key with the values that the channel's items hold */
    private JsonObject filters(List<JsonObject> items, String[] keys) {
        JsonObject answer = new JsonObject();
        answer.add("orders", catalog.object("orders"));
        JsonArray filters = new JsonArray();
        for (String key : keys) {
            Set<String> values = new java.util.TreeSet<String>(Collections.reverseOrder());
            for (JsonObject item : items) {
                values.add(filterValue(item, key));
            }
            JsonArray options = new JsonArray();
            options.add(option("0", "全部"));
            for (String value : values) {
                options.add(option(value, value));
            }
            JsonObject filter = new JsonObject();
            filter.addProperty("code", key);
            filter.addProperty("name", catalog.object("filternames").get(key).getAsString());
            filter.addProperty("selected", "0");
            filter.add("options", options);
            filters.add(filter);
        }
        answer.add("filters", filters);
        return answer;
    }

    /** the items that match every filter parameter other than "0", in the order asked */
    private List<JsonObject> retrieve(List<JsonObject> items, Map<String, String> p) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            boolean match = true;
            for (String key : new String[]{"area", "category", "year"}) {
                String want = p.get(key);
                if (want != null && !want.isEmpty() && !"0".equals(want) && !want.equals(filterValue(item, key))) {
                    match = false;
                }
            }
            if (match) {
                out.add(item);
            }
        }
        String order = p.containsKey("order") ? p.get("order") : "hot";
        return "new".equals(order) ? top(out, "release") : "score".equals(order) ? byScore(out) : top(out, "vv");
    }

    private static String filterValue(JsonObject item, String key) {
        return "year".equals(key) ? str(item, "release").substring(0, 4) : str(item, key);
    }

    private List<JsonObject> search(String list, String q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (q == null || q.isEmpty()) {
            return out;
        }
        for (JsonObject item : catalog.list(list)) {
            if (str(item, "name").contains(q) || str(item, "actor").contains(q)) {
                out.add(item);
            }
        }
        return top(out, "vv");
    }

    private JsonObject hintWords(Map<String, String> p) {
        List<JsonObject> hits = search("medias", p.get("q"));
        hits.addAll(search("videos", p.get("q")));
        return obj("keys", names(hits.subList(0, Math.min(10, hits.size()))));
    }

    // ---- live

    private JsonObject live(String id) {
        return require(catalog.find("lives", "id", id), "live " + id);
    }

    private JsonObject liveList(Map<String, String> p) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray focus = new JsonArray();
        JsonArray lives = new JsonArray();
        for (JsonObject live : catalog.list("lives")) {
            JsonObject item = pick(live, "id", "name", "still");
            item.addProperty("template", "lplay");
            List<JsonObject> today = programmes(live, today());
            for (int i = 0; i < today.size(); i++) {
                JsonObject programme = today.get(i);
                if (programme.get("timestamp").getAsLong() <= now && now < programme.get("endtimestamp").getAsLong()) {
                    item.addProperty("playing", programme.get("name").getAsString());
                    item.addProperty("next", i + 1 < today.size() ? today.get(i + 1).get("name").getAsString() : "");
                }
            }
            lives.add(item);
            if (focus.size() < 3) {
                JsonObject content = pick(live, "id", "name", "still");
                content.addProperty("mid", live.get("id").getAsString());
                content.addProperty("template", "lplay");
                content.addProperty("focus", live.get("still").getAsString());
                focus.add(content);
            }
        }
        JsonObject answer = obj("focus", focus);
        answer.add("lives", lives);
        return answer;
    }

    /** three days back, today and three ahead */
    private JsonObject epgDates() {
        SimpleDateFormat code = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat name = new SimpleDateFormat("MM-dd", Locale.US);
        JsonArray weeks = new JsonArray();
        for (int d = -3; d <= 3; d++) {
            Calendar day = today();
            day.add(Calendar.DAY_OF_MONTH, d);
            JsonObject week = new JsonObject();
            week.addProperty("code", code.format(day.getTime()));
            week.addProperty("name", d == 0 ? "今天" : name.format(day.getTime()));
            weeks.add(week);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("selected", code.format(today().getTime()));
        answer.add("weeks", weeks);
        return answer;
    }

    private JsonObject epg(Map<String, String> p) {
        JsonObject live = live(p.get("id"));
        Calendar day = today();
        try {
            day.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(p.get("datecode")));
        } catch (Exception e) {
            throw new IllegalArgumentException("datecode " + p.get("datecode"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("live", live.get("id").getAsString());
        answer.add("epg", array(programmes(live, day)));
        return answer;
    }

    /**
     * the live station's daily schedule laid on one day, the last programme running until the
     * next day's first, with ids and states against now
     */
    private List<JsonObject> programmes(JsonObject live, Calendar day) {
        long now = System.currentTimeMillis() / 1000;
        int liveIndex = catalog.list("lives").indexOf(live);
        String dayCode = new SimpleDateFormat("yyMMdd", Locale.US).format(day.getTime());
        JsonArray schedule = live.getAsJsonArray("schedule");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = 0; i < schedule.size(); i++) {
            String[] slot = schedule.get(i).getAsString().split(" ", 2);
            long start = at(day, slot[0]);
            long end = i + 1 < schedule.size() ? at(day, schedule.get(i + 1).getAsString().split(" ", 2)[0])
                    : at(day, schedule.get(0).getAsString().split(" ", 2)[0]) + 24 * 3600;
            JsonObject programme = new JsonObject();
            programme.addProperty("id", String.valueOf((Long.parseLong(dayCode) * 10 + liveIndex) * 100 + i));
            programme.addProperty("name", slot[1]);
            programme.addProperty("timeshow", slot[0]);
            programme.addProperty("time", slot[0]);
            programme.addProperty("timestamp", start);
            programme.addProperty("endtimestamp", end);
            programme.addProperty("status", end <= now ? "2" : start <= now ? "3" : "4");
            out.add(programme);
        }
        return out;
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static long at(Calendar day, String hhmm) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        time.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        return time.getTimeInMillis() / 1000;
    }

    // ---- user

    /** up is base64(user) ":" base64(password) */
    private JsonObject login(Map<String, String> p) {
        String[] up = String.valueOf(p.get("up")).split(":", 2);
        try {
            String user = new String(Base64.getDecoder().decode(up[0]), StandardCharsets.UTF_8);
            String password = new String(Base64.getDecoder().decode(up[1]), StandardCharsets.UTF_8);
            JsonObject found = signIn(user, password);
            if (found != null) {
                return pick(found, "uid", "uname", "token");
            }
        } catch (RuntimeException e) {
            // not base64: refused as below
        }
        return refuse("403", "用户名或密码错误");
    }

    /** the catalog's user of that name and password, or null */
    JsonObject signIn(String user, String password) {
        JsonObject found = catalog.find("users", "uname", String.valueOf(user));
        return found != null && found.get("password").getAsString().equals(password) ? found : null;
    }

    private JsonObject user(Map<String, String> p) {
        JsonObject user = catalog.find("users", "uid", String.valueOf(p.get("uid")));
        return user != null && user.get("token").getAsString().equals(p.get("token")) ? user : null;
    }

    private JsonObject feedback(Map<String, String> p) {
        if (p.get("question") == null || p.get("question").trim().isEmpty()) {
            return refuse("400", "问题不能为空");
        }
        feedbacks.add(p);
        return new JsonObject();
    }

    private JsonObject comment(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) {
            return refuse("401", "请先登录");
        }
        if (p.get("content") == null || p.get("content").trim().isEmpty()) {
            return refuse("400", "评论不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("media", p.get("id"));
        comment.addProperty("uname", user.get("uname").getAsString());
        comment.addProperty("uicon", user.get("uicon").getAsString());
        comment.addProperty("content", p.get("content"));
        comments.add(0, comment);
        return new JsonObject();
    }

    private JsonObject like(String key) {
        synchronized (likes) {
            likes.put(key, likes.containsKey(key) ? likes.get(key) + 1 : 1);
        }
        return new JsonObject();
    }

    // ---- helpers

    private List<JsonObject> channelItems(String list, Map<String, String> p) {
        JsonObject channel = catalog.find("channels", "id", String.valueOf(p.get("channel")));
        if (channel == null) {
            channel = catalog.find("channels", "code", String.valueOf(p.get("channel")));
        }
        return channel == null ? new ArrayList<JsonObject>() : where(catalog.list(list), "channel", channel.get("code").getAsString());
    }

    private static List<JsonObject> where(List<JsonObject> items, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (str(item, key).equals(value)) {
                out.add(item);
            }
        }
        return out;
    }

    /** the items ordered by key, highest first */
    private static List<JsonObject> top(List<JsonObject> items, final String key) {
        List<JsonObject> out = new ArrayList<JsonObject>(items);
        out.sort(Comparator.comparing((JsonObject o) -> o.get(key).isJsonPrimitive() && o.get(key).getAsJsonPrimitive().isNumber()
                ? String.format(Locale.US, "%020d", o.get(key).getAsLong()) : str(o, key)).reversed());
        return out;
    }

    private static List<JsonObject> byScore(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<JsonObject>(items);
        out.sort(Comparator.comparing((JsonObject o) -> Double.parseDouble(str(o, "score"))).reversed());
        return out;
    }

    private static int pg(Map<String, String> p) {
        String pg = p.get("pg");
        return pg == null || pg.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pg));
    }

    /** page pg (from 1) of PAGE_SIZE items; past the end it is empty */
    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> p) {
        int from = (pg(p) - 1) * PAGE_SIZE;
        return from >= items.size() ? new ArrayList<JsonObject>() : items.subList(from, Math.min(from + PAGE_SIZE, items.size()));
    }

    private static JsonObject content(JsonObject item, String template) {
        JsonObject content = pick(item, "id", "name", "still", "poster", "update", "duration", "aword");
        content.addProperty("mid", item.get("id").getAsString());
        content.addProperty("template", template);
        content.addProperty("focus", str(item, "still"));
        return content;
    }

    private static JsonArray mediaItems(List<JsonObject> medias) {
        JsonArray out = new JsonArray();
        for (JsonObject media : medias) {
            out.add(pick(media, MEDIA_ITEM));
        }
        return out;
    }

    private static JsonArray videoItems(List<JsonObject> videos) {
        JsonArray out = new JsonArray();
        for (JsonObject video : videos) {
            out.add(pick(video, VIDEO_ITEM));
        }
        return out;
    }

    private static JsonArray topicItems(List<JsonObject> topics) {
        JsonArray out = new JsonArray();
        for (JsonObject topic : topics) {
            out.add(pick(topic, "id", "name", "still"));
        }
        return out;
    }

    private static JsonArray names(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(item.get("name").getAsString());
        }
        return out;
    }

    private static JsonObject option(String id, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("name", name);
        return option;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                out.add(key, from.get(key).deepCopy());
            }
        }
        return out;
    }

    private static String str(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(item.deepCopy());
        }
        return out;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static JsonObject require(JsonObject item, String what) {
        if (item == null) {
            throw new IllegalArgumentException("no " + what);
        }
        return item;
    }

    private static JsonObject refuse(String code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("retCode", code);
        out.addProperty("retMsg", msg);
        return out;
    }

    static String md5(byte[] data) {
        return hex("MD5", data);
    }

    static String sha1(String text) {
        return hex("SHA-1", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
