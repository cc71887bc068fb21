// Stand-in for the manga web site that the app scrapes: the site's catalogue (manga, genres,
// chapters per stream, pages), kept in memory. Every page of MangaSiteServer is computed from it.
package mangasite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class SiteData {
    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;

    static final class Chapter {
        final int number;
        final String title;
        final int pages;
        final long time;

        Chapter(int number, String title, int pages, long time) {
            this.number = number;
            this.title = title;
            this.pages = pages;
            this.time = time;
        }
    }

    static final class Manga {
        final String id, name, author, artist, status, summary;
        final List<String> genres;
        final double rating;
        final int votes;
        final long views;
        /** Stream number to chapters, oldest first (chapter number = position + 1). */
        final TreeMap<Integer, List<Chapter>> streams = new TreeMap<Integer, List<Chapter>>();

        Manga(String id, String name, String author, String artist, String status, double rating,
              int votes, long views, String genres, String summary) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.artist = artist;
            this.status = status;
            this.rating = rating;
            this.votes = votes;
            this.views = views;
            this.genres = Arrays.asList(genres.split(","));
            this.summary = summary;
        }

        Chapter latest() {
            Chapter best = null;
            for (List<Chapter> list : streams.values()) {
                for (Chapter c : list) {
                    if (best == null || c.time > best.time) best = c;
                }
            }
            return best;
        }

        long updated() {
            Chapter c = latest();
            return c == null ? 0 : c.time;
        }

        long created() {
            long first = Long.MAX_VALUE;
            for (List<Chapter> list : streams.values()) if (!list.isEmpty()) first = Math.min(first, list.get(0).time);
            return first;
        }

        int chapterCount() {
            int n = 0;
            for (List<Chapter> list : streams.values()) n = Math.max(n, list.size());
            return n;
        }
    }

    final List<Manga> manga = new ArrayList<Manga>();

    SiteData(long now) {
        add(now, 2, new Manga("moon-garden", "Moon Garden", "Aya Torii", "Aya Torii", "Ongoing", 4.6, 812,
                15400, "Fantasy,Romance",
                "A gardener who only works at night finds a door in the greenhouse wall."), 1, 12, 2, 8);
        add(now, 30, new Manga("iron-courier", "Iron Courier", "Bram Kessel", "Lio Varga", "Completed", 4.2,
                530, 9800, "Action,Sci-fi",
                "A delivery rider crosses a walled city that changes its streets every night."), 1, 9, 3, 5);
        add(now, 5, new Manga("lantern-cafe", "Lantern Cafe", "Mina Ode", "Mina Ode", "Ongoing", 3.9, 214,
                4100, "Comedy,Slice of life",
                "Regulars of a tiny cafe under a railway bridge, one cup at a time."), 1, 6);
        add(now, 50, new Manga("crimson-vow", "Crimson Vow", "Rue Calder", "Sel Amar", "Ongoing", 4.0, 377,
                7300, "Drama,Mature,Romance",
                "Two heirs of rival houses are bound by an oath neither of them made."), 1, 7, 2, 4);
        add(now, 1, new Manga("tidal-blade", "Tidal Blade", "Koa Reyes", "Koa Reyes", "Ongoing", 4.8, 1290,
                22800, "Action,Adventure,Fantasy",
                "A swordsman follows the tide line around a drowned continent."), 1, 15, 2, 10, 21, 3);
        add(now, 120, new Manga("quiet-hours", "Quiet Hours", "Pell Ivers", "Pell Ivers", "Completed", 3.5, 96,
                2600, "Drama,Slice of life",
                "A night-shift librarian and the people who come in after midnight."), 1, 4, 2, 6);
    }

    /** streamCounts: pairs of (stream number, chapter count); the newest chapter is hoursAgo old. */
    private void add(long now, int hoursAgo, Manga m, int... streamCounts) {
        for (int i = 0; i < streamCounts.length; i += 2) {
            int stream = streamCounts[i], count = streamCounts[i + 1];
            List<Chapter> list = new ArrayList<Chapter>();
            for (int n = 1; n <= count; n++) {
                long time = now - (hoursAgo + i) * HOUR - (count - n) * 7 * DAY;
                list.add(new Chapter(n, "Ch." + n, 3 + n % 3, time));
            }
            m.streams.put(stream, list);
        }
        manga.add(m);
    }

    synchronized Manga find(String id) {
        for (Manga m : manga) if (m.id.equals(id)) return m;
        return null;
    }

    synchronized Chapter chapter(String id, int stream, int number) {
        Manga m = find(id);
        List<Chapter> list = m == null ? null : m.streams.get(stream);
        return list == null || number < 1 || number > list.size() ? null : list.get(number - 1);
    }

    synchronized Chapter addChapter(String id, int stream, String title, long now) {
        Manga m = find(id);
        if (m == null) throw new IllegalArgumentException("no manga " + id);
        List<Chapter> list = m.streams.get(stream);
        if (list == null) m.streams.put(stream, list = new ArrayList<Chapter>());
        int n = list.size() + 1;
        Chapter c = new Chapter(n, title == null ? "Ch." + n : title, 3 + n % 3, now);
        list.add(c);
        return c;
    }

    static String slug(String genre) {
        return genre.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    /** Genre name to number of manga carrying it, sorted by name. */
    synchronized Map<String, Integer> genreCounts() {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Manga m : manga) {
            for (String g : m.genres) {
                Integer c = counts.get(g);
                counts.put(g, c == null ? 1 : c + 1);
            }
        }
        return counts;
    }

    static Comparator<Manga> order(String orderBy) {
        String o = orderBy == null ? "" : orderBy.toLowerCase(Locale.ROOT);
        if (o.equals("rating")) {
            return new Comparator<Manga>() {
                public int compare(Manga a, Manga b) { return Double.compare(b.rating, a.rating); }
            };
        }
        if (o.equals("update") || o.equals("latest")) {
            return new Comparator<Manga>() {
                public int compare(Manga a, Manga b) { return Long.compare(b.updated(), a.updated()); }
            };
        }
        if (o.equals("newest")) { // the manga whose first chapter came out last
            return new Comparator<Manga>() {
                public int compare(Manga a, Manga b) { return Long.compare(b.created(), a.created()); }
            };
        }
        if (o.equals("alpha") || o.equals("name")) {
            return new Comparator<Manga>() {
                public int compare(Manga a, Manga b) { return a.name.compareToIgnoreCase(b.name); }
            };
        }
        return new Comparator<Manga>() { // "views" and anything unknown
            public int compare(Manga a, Manga b) { return Long.compare(b.views, a.views); }
        };
    }

    /**
     * Filters by name substring, author/artist substring, genre slugs (all must match; a slug
     * starting with "-" must not match), and status; then sorts by orderBy. Blank filters pass.
     */
    synchronized List<Manga> search(String q, String autart, String genres, String status, String orderBy) {
        List<Manga> out = new ArrayList<Manga>();
        for (Manga m : manga) {
            if (!blank(q) && !lc(m.name).contains(lc(q.trim()))) continue;
            if (!blank(autart) && !lc(m.author + " " + m.artist).contains(lc(autart.trim()))) continue;
            if (!blank(status) && !lc(m.status).equals(lc(status.trim()))) continue;
            if (!blank(genres) && !genresMatch(m, genres)) continue;
            out.add(m);
        }
        Collections.sort(out, order(orderBy));
        return out;
    }

    private static boolean genresMatch(Manga m, String genres) {
        TreeSet<String> own = new TreeSet<String>();
        for (String g : m.genres) own.add(slug(g));
        for (String want : genres.split(",")) {
            String w = lc(want.trim());
            if (w.isEmpty()) continue;
            if (w.startsWith("-") ? own.contains(w.substring(1)) : !own.contains(w)) return false;
        }
        return true;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lc(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
