// Stand-in for the manga web site that the app scrapes: a small HTTP server on 127.0.0.1 that
// renders, from the data set in SiteData, the pages in the HTML shapes MangaWebSource reads
// (main page, latest / genre / search lists with paging, manga pages, chapter pages, images).
package mangasite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL layout (links inside pages are root-relative, resolved by the app against its BaseUrl;
 * page image URLs in {@code _load_pages} are absolute):
 * <pre>
 * /                                main page: popular (div#switch-cnt), latest (div.bd.ls1), genres (div.genres)
 * /latest?page=N                   latest updates, newest first
 * /genre?page=N                    all manga by views; /genre/SLUG?page=N the manga of one genre
 * /search?q=&autart=&genres=a,b&status=ongoing|completed&orderby=views|rating|update|newest|alpha&page=N
 * /manga/ID                        details, cover, summary, chapters per stream (div#stream_N)
 * /manga/ID/sSTREAM/cN[/P]         chapter page with var _load_pages = [...]
 * /img/ID/sSTREAM/cN/P.png         page image; /cover/ID.png cover image
 * </pre>
 */
public final class MangaSiteServer {
    private static final Pattern CHAPTER = Pattern.compile("/manga/([^/]+)/s(\\d+)/c(\\d+)(?:/\\d+|/all)?");
    private static final Pattern IMAGE = Pattern.compile("/img/([^/]+)/s(\\d+)/c(\\d+)/(\\d+)\\.png");
    private static final Pattern COVER = Pattern.compile("/cover/([^/]+)\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final SiteData data = new SiteData(System.currentTimeMillis());
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
    private final AtomicInteger failNextImages = new AtomicInteger();
    private volatile boolean brokenImages;
    private volatile int pageSize = 3;

    private MangaSiteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "manga-site");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server with a fresh data set on 127.0.0.1 and a free port. */
    public static MangaSiteServer start() {
        return start(0);
    }

    /** Starts a server with a fresh data set on 127.0.0.1 and the given port (0: a free one). */
    public static MangaSiteServer start(int port) {
        try {
            MangaSiteServer s = new MangaSiteServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash (the form the app's BaseUrl takes). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> mangaIds() {
        synchronized (data) {
            List<String> ids = new ArrayList<String>();
            for (SiteData.Manga m : data.manga) ids.add(m.id);
            return ids;
        }
    }

    public String mangaTitle(String mangaId) {
        return need(mangaId).name;
    }

    public String mangaUrl(String mangaId) {
        return baseUrl() + "/manga/" + need(mangaId).id;
    }

    /** Number of chapters of the manga in that stream (0 if the stream is absent). */
    public int chapterCount(String mangaId, int stream) {
        synchronized (data) {
            List<SiteData.Chapter> list = need(mangaId).streams.get(stream);
            return list == null ? 0 : list.size();
        }
    }

    public String chapterUrl(String mangaId, int stream, int number) {
        return baseUrl() + "/manga/" + mangaId + "/s" + stream + "/c" + number;
    }

    /** Adds a newest chapter (title null gives "Ch.N") to a stream; returns the chapter's URL. */
    public String addChapter(String mangaId, int stream, String title) {
        SiteData.Chapter c = data.addChapter(mangaId, stream, title, System.currentTimeMillis());
        return chapterUrl(mangaId, stream, c.number);
    }

    /** While true, every page image answers HTTP 500. */
    public void setBrokenImages(boolean broken) {
        brokenImages = broken;
    }

    /** The next n page-image requests answer HTTP 500. */
    public void failNextImages(int n) {
        failNextImages.set(n);
    }

    /** Items per list page (latest, genre, search); 3 by default. */
    public void setPageSize(int size) {
        pageSize = Math.max(1, size);
    }

    /** Requests served for a path (without query), e.g. "/", "/latest", "/manga/moon-garden". */
    public int requestCount(String path) {
        AtomicInteger c = counts.get(path);
        return c == null ? 0 : c.get();
    }

    private SiteData.Manga need(String id) {
        SiteData.Manga m = data.find(id);
        if (m == null) throw new IllegalArgumentException("no manga " + id);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            AtomicInteger c = counts.get(path);
            if (c == null) {
                counts.putIfAbsent(path, new AtomicInteger());
                c = counts.get(path);
            }
            c.incrementAndGet();
            Map<String, String> q = query(rawQuery);
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(q.containsKey("page") ? q.get("page") : "1"));
            } catch (NumberFormatException ignored) {
            }
            Object[] r;
            synchronized (data) { // pages are rendered under the lock, sent outside it
                r = route(path, q, page, rawQuery);
            }
            send(ex, (Integer) r[0], (String) r[1], (byte[]) r[2]);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** Answers {status, content type, body} for a request. */
    private Object[] route(String path, Map<String, String> q, int page, String rawQuery) throws IOException {
        Matcher m;
        if (path.equals("/")) return html(mainPage());
        if (path.equals("/latest")) {
            List<SiteData.Manga> list = new ArrayList<SiteData.Manga>(data.manga);
            Collections.sort(list, SiteData.order("update"));
            return html(latestPage(list, page));
        }
        if (path.equals("/genre") || path.startsWith("/genre/")) {
            String genre = path.length() > 7 ? path.substring(7) : null;
            return html(genrePage(genre, data.search(null, null, genre, null, q.get("orderby")), page));
        }
        if (path.equals("/search")) {
            return html(searchPage(data.search(q.get("q"), q.get("autart"), q.get("genres"), q.get("status"),
                    q.get("orderby")), page, rawQuery));
        }
        if ((m = CHAPTER.matcher(path)).matches()) {
            int stream = Integer.parseInt(m.group(2));
            SiteData.Chapter ch = data.chapter(m.group(1), stream, Integer.parseInt(m.group(3)));
            return ch == null ? notFound() : html(chapterPage(data.find(m.group(1)), stream, ch));
        }
        if (path.startsWith("/manga/")) {
            SiteData.Manga manga = data.find(path.substring(7));
            return manga == null ? notFound() : html(mangaPage(manga));
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            SiteData.Chapter ch = data.chapter(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            int p = Integer.parseInt(m.group(4));
            if (ch == null || p < 1 || p > ch.pages) return notFound();
            if (brokenImages || failNextImages.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return new Object[] {500, "text/plain", "image failed".getBytes("UTF-8")};
            }
            return new Object[] {200, "image/png", Png.solid(path, 40, 60)};
        }
        if ((m = COVER.matcher(path)).matches() && (m.group(1).equals("blank") || data.find(m.group(1)) != null)) {
            return new Object[] {200, "image/png", Png.solid(path, 40, 60)};
        }
        return notFound();
    }

    // ---- pages ----

    private String mainPage() {
        StringBuilder b = head("Home");
        List<SiteData.Manga> popular = new ArrayList<SiteData.Manga>(data.manga);
        Collections.sort(popular, SiteData.order("views"));
        b.append("<div id=\"switch-cnt\">\n");
        for (int from = 0; from < popular.size(); from += 3) {
            b.append("<ul class=\"screen thm-list\">\n");
            for (SiteData.Manga m : popular.subList(from, Math.min(from + 3, popular.size()))) {
                // The first screen lazy-loads its covers (_src), the second uses plain src.
                b.append("<li><a href=\"/manga/").append(m.id).append("\" title=\"").append(esc(m.name))
                        .append(from == 0 ? "\"><img src=\"/cover/blank.png\" _src=\"" : "\"><img src=\"")
                        .append("/cover/").append(m.id).append(".png\"></a></li>\n");
            }
            b.append("</ul>\n");
        }
        b.append("</div>\n<div class=\"bd ls1\">\n");
        List<SiteData.Manga> latest = new ArrayList<SiteData.Manga>(data.manga);
        Collections.sort(latest, SiteData.order("update"));
        long now = System.currentTimeMillis();
        for (SiteData.Manga m : latest) {
            b.append("<div class=\"item\"><a class=\"cover\" href=\"/manga/").append(m.id).append("\" title=\"")
                    .append(esc(m.name)).append("\"><img src=\"/cover/").append(m.id).append(".png\"></a><ul><li>")
                    .append(ago(now, m.updated())).append("</li><li>").append(esc(m.latest().title))
                    .append("</li></ul></div>\n");
        }
        b.append("</div>\n<div class=\"genres\"><ul>\n");
        for (Map.Entry<String, Integer> g : data.genreCounts().entrySet()) {
            b.append("<li><a href=\"/genre/").append(SiteData.slug(g.getKey())).append("\">").append(esc(g.getKey()))
                    .append("</a> <span class=\"count\">").append(g.getValue()).append("</span></li>\n");
        }
        return b.append("</ul></div>\n</body></html>\n").toString();
    }

    /** Shape read by MangaWebSource.getLatestPage. */
    private String latestPage(List<SiteData.Manga> list, int page) {
        StringBuilder b = head("Latest").append("<div class=\"ls1\">\n");
        long now = System.currentTimeMillis();
        for (SiteData.Manga m : slice(list, page)) {
            b.append("<div class=\"item\"><a class=\"cover\" href=\"/manga/").append(m.id)
                    .append("\"><img src=\"/cover/").append(m.id).append(".png\"></a><ul><h3><a href=\"/manga/")
                    .append(m.id).append("\">").append(esc(m.name)).append("</a> <i>").append(ago(now, m.updated()))
                    .append("</i></h3>");
            for (Map.Entry<Integer, List<SiteData.Chapter>> s : m.streams.entrySet()) {
                SiteData.Chapter c = s.getValue().get(s.getValue().size() - 1);
                b.append("<li>").append(esc(c.title)).append("</li>");
            }
            b.append("</ul></div>\n");
        }
        b.append("</div>\n");
        return paging(b, list.size(), page, "/latest?").append("</body></html>\n").toString();
    }

    /** Shape read by MangaWebSource.getMangaPage. */
    private String genrePage(String genre, List<SiteData.Manga> list, int page) {
        StringBuilder b = head(genre == null ? "All genres" : genre).append("<div class=\"ls1\">\n");
        for (SiteData.Manga m : slice(list, page)) {
            b.append("<div class=\"item\"><a class=\"cover\" href=\"/manga/").append(m.id)
                    .append("\"><img src=\"/cover/").append(m.id).append(".png\"></a><div class=\"pl-2\"><h3><a href=\"/manga/")
                    .append(m.id).append("\">").append(esc(m.name)).append("</a></h3><span class=\"stars\"><small class=\"ml-1\">")
                    .append(m.rating).append("</small></span><div class=\"g\">").append(esc(join(m.genres)))
                    .append("</div><span class=\"small\">").append(m.chapterCount()).append(" chapters</span></div></div>\n");
        }
        b.append("</div>\n");
        String self = genre == null ? "/genre?" : "/genre/" + genre + "?";
        return paging(b, list.size(), page, self).append("</body></html>\n").toString();
    }

    /** Shape read by MangaWebSource.searchManga. */
    private String searchPage(List<SiteData.Manga> list, int page, String rawQuery) {
        StringBuilder b = head("Search").append("<div class=\"manga-list\">\n");
        for (SiteData.Manga m : slice(list, page)) {
            b.append("<div class=\"item\"><table><tbody><tr><td><a class=\"cover\" href=\"/manga/").append(m.id)
                    .append("\"><img class=\"radius\" src=\"/cover/").append(m.id).append(".png\"></a></td><td><h2><a href=\"/manga/")
                    .append(m.id).append("\" title=\"").append(esc(m.name)).append("\">").append(esc(m.name))
                    .append("</a></h2><div class=\"rate\" title=\"").append(m.rating).append(" of 5, ").append(m.votes)
                    .append(" votes\"><i>").append(m.rating).append("</i></div><div class=\"info radius\"><div class=\"field\">Author(s): ")
                    .append(esc(m.author)).append("</div><div class=\"field\">Genre(s): ").append(esc(join(m.genres)))
                    .append("</div><div class=\"field\">Status: ").append(m.status).append(", latest ")
                    .append(esc(m.latest().title)).append("</div></div></td></tr></tbody></table></div>\n");
        }
        b.append("</div>\n");
        String rest = rawQuery == null ? "" : rawQuery.replaceAll("(^|&)page=[^&]*", "").replaceAll("^&", "");
        return paging(b, list.size(), page, "/search?" + (rest.isEmpty() ? "" : rest + "&"))
                .append("</body></html>\n").toString();
    }

    /** Shape read by MangaWebSource.getMangaDetails. */
    private String mangaPage(SiteData.Manga m) {
        long now = System.currentTimeMillis();
        StringBuilder b = head(m.name).append("<section class=\"manga\">\n<h2>").append(esc(m.name))
                .append("</h2>\n<div class=\"cover\"><img src=\"/cover/").append(m.id).append(".png\"></div>\n")
                .append("<table class=\"attr\"><tbody>\n");
        row(b, "", String.valueOf(m.rating));
        row(b, "Rank", rank(m) + ", " + m.views + " views, " + m.votes + " votes");
        row(b, "Author(s)", m.author);
        row(b, "Artist(s)", m.artist);
        row(b, "Genre(s)", join(m.genres));
        row(b, "Status", m.status);
        row(b, "Latest", m.latest().title + " (" + ago(now, m.updated()) + ")");
        b.append("</tbody></table>\n<p class=\"summary\">").append(esc(m.summary)).append("</p>\n</section>\n");
        for (Map.Entry<Integer, List<SiteData.Chapter>> s : m.streams.entrySet()) {
            int stream = s.getKey();
            b.append("<div id=\"stream_").append(stream).append("\" class=\"stream\"><h3>Server ").append(stream)
                    .append("</h3><div class=\"volume\"><ul class=\"chapter\">\n");
            List<SiteData.Chapter> list = s.getValue();
            for (int i = list.size() - 1; i >= 0; i--) { // newest first
                SiteData.Chapter c = list.get(i);
                String url = "/manga/" + m.id + "/s" + stream + "/c" + c.number;
                b.append("<li><div><a href=\"").append(url).append("\">").append(esc(c.title)).append("</a></div><em>");
                // Links to the first pages, then "all" (the chapter itself) when there are four of them.
                for (int p = 1; p <= Math.min(4, c.pages); p++) {
                    b.append("<a href=\"").append(url).append('/').append(p).append("\">").append(p).append("</a>");
                }
                if (c.pages >= 4) b.append("<a href=\"").append(url).append("\">all</a>");
                b.append("</em><span>").append(ago(now, c.time)).append("</span></li>\n");
            }
            b.append("</ul></div></div>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    /** Shape read by MangaWebSource.getChapterImages. */
    private String chapterPage(SiteData.Manga m, int stream, SiteData.Chapter c) {
        StringBuilder b = head(m.name + " " + c.title).append("<h1>").append(esc(m.name)).append(" - ")
                .append(esc(c.title)).append("</h1>\n<div id=\"viewer\"></div>\n<script>\nvar _load_pages = [");
        for (int p = 1; p <= c.pages; p++) {
            b.append(p > 1 ? "," : "").append("{\"n\":").append(p).append(",\"w\":40,\"h\":60,\"u\":\"")
                    .append(baseUrl()).append("/img/").append(m.id).append("/s").append(stream).append("/c")
                    .append(c.number).append('/').append(p).append(".png\"}");
        }
        return b.append("];\n</script>\n</body></html>\n").toString();
    }

    // ---- helpers ----

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body>\n");
    }

    private List<SiteData.Manga> slice(List<SiteData.Manga> list, int page) {
        int from = Math.min(list.size(), (page - 1) * pageSize);
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** The paging bar: its last li holds an anchor to the next page, or only a span on the last page. */
    private StringBuilder paging(StringBuilder b, int total, int page, String prefix) {
        int last = Math.max(1, (total + pageSize - 1) / pageSize);
        String base = esc(prefix) + "page=";
        b.append("<div id=\"paging-bar\" class=\"paging-bar\"><ul class=\"paging\">");
        b.append(page > 1 ? "<li><a href=\"" + base + (page - 1) + "\">&laquo;</a></li>" : "<li class=\"disabled\"><span>&laquo;</span></li>");
        for (int p = 1; p <= last; p++) {
            b.append(p == page ? "<li class=\"current\"><span>" + p + "</span></li>" : "<li><a href=\"" + base + p + "\">" + p + "</a></li>");
        }
        b.append(page < last ? "<li><a href=\"" + base + (page + 1) + "\">&raquo;</a></li>" : "<li class=\"disabled\"><span>&raquo;</span></li>");
        return b.append("</ul></div>\n");
    }

    private static void row(StringBuilder b, String label, String value) {
        b.append("<tr><th>").append(esc(label)).append("</th><td>").append(esc(value)).append("</td></tr>\n");
    }

    private int rank(SiteData.Manga m) {
        List<SiteData.Manga> all = new ArrayList<SiteData.Manga>(data.manga);
        Collections.sort(all, SiteData.order("views"));
        return all.indexOf(m) + 1;
    }

    private static String ago(long now, long time) {
        long min = Math.max(0, (now - time) / 60_000L);
        if (min < 60) return min + (min == 1 ? " minute ago" : " minutes ago");
        if (min < 48 * 60) return min / 60 + (min / 60 == 1 ? " hour ago" : " hours ago");
        return min / (24 * 60) + " days ago";
    }

    private static String join(List<String> items) {
        StringBuilder b = new StringBuilder();
        for (String s : items) b.append(b.length() > 0 ? ", " : "").append(s);
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) continue;
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            q.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static Object[] html(String page) throws IOException {
        return new Object[] {200, "text/html; charset=utf-8", page.getBytes("UTF-8")};
    }

    private static Object[] notFound() throws IOException {
        return new Object[] {404, "text/plain", "not found".getBytes("UTF-8")};
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
