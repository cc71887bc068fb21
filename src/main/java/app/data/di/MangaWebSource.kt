/*
 * Turns HTML pages of one web site into app entities: search results, genres, latest and popular
 * lists, paged listings, manga details with chapter lists, and chapter image links. Every public
 * call does its download through HttpHelper.fetchText and its Jsoup parsing inside the Flowable's
 * subscribe block, then re-bases the page on Config BaseUrl so relative links resolve to absolute
 * ones. The genres, latestManga and popularManga getters share the cached main-page document and
 * load it through loadMainPage on first use, while the other calls fetch their own page on each
 * subscription. Paged calls put the next page link into MangaResponse, or null when there is no
 * further page.
 */
package app.data.di

import android.content.Context
import android.text.TextUtils
import app.ext.isNetworkConnected
import app.net.download.HttpHelper
import app.util.MangaResponse
import com.google.gson.Gson
import com.trithuc.supermangapro.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import timber.log.Timber
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.data.manager.AppManager
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Scrapes site pages fetched through HttpHelper.fetchText. Each call returns a cold
 * Flowable that emits at most one value and then completes, or emits one error.
 */
class MangaWebSource(val context: Context, private val appManager: AppManager) {
    /**
     * Starts empty and is replaced in init by the map Gson parses from the JSON string
     * appManager.getCookieCloudFlare() returns; cookies.javaClass passes the raw HashMap class as
     * the target type.
     */
    private var cookies: HashMap<String?, String?> = HashMap()
    /**
     * Cached main page shared by genres, latestManga and popularManga. Only loadMainPage assigns
     * it, so it stays null until the first successful load and keeps its old value when a later
     * load fails; outside code can read it but not set it.
     */
    var document: Document? = null
        private set
    init {
        this.cookies = Gson().fromJson(
            appManager.getCookieCloudFlare(), cookies.javaClass)
    }
    /**
     * Fetches the search results page at url and emits a MangaResponse with the parsed manga and
     * the next page link. Nothing is fetched until subscription, the work runs on whatever
     * scheduler the subscriber picks, and every new subscription fetches again.
     */
    fun searchManga(url: String): Flowable<MangaResponse> {

        // BUFFER holds the single onNext even if the subscriber has not requested yet; every emit
        // below is guarded by isCancelled, so a disposed subscriber receives nothing.
        return Flowable.create(
            FlowableOnSubscribe<MangaResponse> { emitter: FlowableEmitter<MangaResponse> ->
                val listSearchManga: MutableList<HTManga> =
                    ArrayList<HTManga>()
                try {
                    // fetchText may throw IOException, which the first catch turns into a
                    // MangaException with the cannot_connect_server text.
                    val searchDocument = Jsoup.parse(HttpHelper.fetchText(url));

                    //getBaseUrl
                    searchDocument.setBaseUri(Config.getInstance().BaseUrl);
                    // The base URI set above makes each absUrl call below resolve relative src and
                    // href values against Config BaseUrl; absUrl returns an empty string when the
                    // attribute is missing or cannot be resolved.
                    val mangaElements = searchDocument.select("div.manga-list div.item")

                    // Each item must hold a table with a tbody row. jsoup's selectFirst returns
                    // null when nothing matches, so a missing row, image, title, rate or info
                    // block throws, and the Throwable catch then fails the whole search rather
                    // than only that item.
                    for (mangaElement in mangaElements) {
                        val trElement = mangaElement.selectFirst("table tbody tr")
                        // Rows with more or fewer than two td cells are skipped without any error.
                        val tdElements = trElement.select("td")

                        // Expect a cover cell and an info cell
                        if (tdElements.size == 2) {

                            //Get Cover
                            val coverEle = tdElements.first();
                            val mangaInfoEle = tdElements.last();
                            val imgElement = coverEle.selectFirst("a.cover img.radius")
                            val coverUrl = imgElement.absUrl("src") // Absolute URL of the <img> 'src'

                            //Title
                            val titleEle = mangaInfoEle.selectFirst("h2 a");
                            val mangaUrl   = titleEle.absUrl("href");
                            val mangaName = titleEle.attr("title");
                            //Rate
                            val rateEle = mangaInfoEle.selectFirst("div.rate");
                            // The rate block's title attribute is kept as the vote text, and the
                            // text of its i element must parse as a Double: 4.5 becomes 4.5, but
                            // empty or non-numeric text throws NumberFormatException and ends the
                            // search with that error.
                            val vote = rateEle.attr("title");
                            val sRate  =  rateEle.selectFirst("i").text();
                            val mangaRate = sRate.toDouble()

                            //Info
                            val infoRadiusEle = mangaInfoEle.selectFirst("div.info.radius") ;
                            // Up to three div.field texts fill Info1 to Info3 in page order.
                            // Fields past the third are ignored and missing ones stay empty
                            // strings; for example two fields give Info1 and Info2 their texts and
                            // leave Info3 empty.
                            val fieldElements = infoRadiusEle.select("div.field");
                            var info1 = "";
                            var info2 = "";
                            var info3 = ""

                            if (fieldElements.size > 0)
                            {
                                info1 = fieldElements.get(0).text() ;
                            }
                            if (fieldElements.size > 1)
                            {
                                info2 = fieldElements.get(1).text() ;
                            }
                            if (fieldElements.size > 2)
                            {
                                info3 = fieldElements.get(2).text() ;
                            }
                            // Passes 0 as the first argument and an empty string as the fifth;
                            // vote, rate and the info texts are set on the object afterwards.
                            val  manga = HTManga(0, mangaName, mangaUrl,coverUrl, "");

                            manga.Vote = vote ;
                            manga.Rate = mangaRate ;

                            manga.Info1 = info1 ;
                            manga.Info2 = info2 ;
                            manga.Info3 = info3 ;

                            listSearchManga.add(manga) ;

                        }
                    }
                    // The next link comes from the last li in ul.paging: when it holds an anchor,
                    // that anchor's absolute href becomes nextPageUrl, otherwise nextPageUrl stays
                    // null. A page without the paging bar or its list throws and fails the search
                    // even when items were found.
                    val pagingBarEle = searchDocument.selectFirst("div#paging-bar.paging-bar");
                    val liPage = pagingBarEle.selectFirst("ul.paging").select("li");
                    val nextEle = liPage.last()
                    val aNextEle =  nextEle.selectFirst("a");

                    var nextPageUrl : String? = null ;

                    if (aNextEle != null)
                    {
                        nextPageUrl = nextEle.selectFirst("a").absUrl("href");

                    }
                    // An empty result is sent as an error, a plain Exception carrying the
                    // cannot_connect_server text, instead of an empty MangaResponse.
                    if (listSearchManga.size > 0) {
                        val response = MangaResponse(listSearchManga, nextPageUrl)
                        if (!emitter.isCancelled) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(Exception(context.getString(R.string.cannot_connect_server)))
                        }
                    }
                } catch (e: IOException) {
                    // Network failures are printed and mapped to MangaException; the Throwable
                    // branch below forwards parse and null errors unchanged.
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(context.getString(R.string.cannot_connect_server)))
                    }
                } catch (e: Throwable) {
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )

    }
    /**
     * Parses the genre menu of the cached main page into HTGenre items holding the title, the
     * absolute link and the span.count text as a string. A document loaded earlier is reused, so
     * the genres reflect the page as it was when it was loaded.
     */
    val genres: Flowable<List<HTGenre>>
        get() = Flowable.create(
            FlowableOnSubscribe<List<HTGenre>> { emitter: FlowableEmitter<List<HTGenre>> ->

                if (document == null) {
                    // loadMainPage runs outside the try. Without network it throws MangaException,
                    // which Flowable.create forwards to onError; a failed fetch is swallowed
                    // inside loadMainPage and leaves document null for the check below.
                    loadMainPage(null, null)
                }
                try {
                    if (document != null) {
                        val listGenre: MutableList<HTGenre> =
                            ArrayList<HTGenre>()
                        // Each li needs both an anchor and a span.count; a missing one throws, and
                        // the catch emits that exception instead of a partial list.
                        val genreElements = document!!.select("div.genres ul li")
                        for (genreNode in genreElements) {
                            val aNode = genreNode.selectFirst("a")

                            val genreTitle: String = aNode.text()
                            val genreUrl: String = aNode.absUrl("href")

                            val spanNode = genreNode.selectFirst("span.count")
                            val genreCount: String = spanNode.text();

                            val genre =
                                HTGenre(genreTitle, genreUrl, genreCount)
                            listGenre.add(genre)
                        }
                        // An empty genre list is reported with the no_genres text, while a
                        // document that is still null after loading gives main_page_fail.
                        if (listGenre.size > 0) {
                            if (!emitter.isCancelled) {
                                emitter.onNext(listGenre)
                                emitter.onComplete()
                            }
                        } else {
                            if (!emitter.isCancelled) {
                                emitter.onError(
                                    MangaException(
                                        context.getString(
                                            R.string.no_genres
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    context.getString(
                                        R.string.main_page_fail
                                    )
                                )
                            )
                        }
                    }
                } catch (e: Throwable) {
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            }, BackpressureStrategy.BUFFER
        )
    /**
     * Reads the latest-release block of the cached main page. Every div under div.bd.ls1 counts as
     * an entry, so each must contain an a.cover with an img and a ul with at least one li; any div
     * lacking them throws and turns the whole result into an error.
     */
    val latestManga: Flowable<List<HTManga>>
        get() = Flowable.create(
            FlowableOnSubscribe<List<HTManga>> { emitter: FlowableEmitter<List<HTManga>> ->
                if (document == null) {
                    loadMainPage(null, null)
                }
                try {
                    if (document != null) {
                        val latestMangaArrayList =  mutableListOf<HTManga>()
                        val latestMangaEle = document!!.select("div.bd.ls1 div");
                        for (latestManga in latestMangaEle)
                        {
                            // The title comes from the cover link's title attribute, and the cover
                            // image is its img src resolved to an absolute URL.
                            val  a = latestManga.selectFirst("a.cover");

                            val  mangaName = a.attr("title");
                            val mangaUrl = a.absUrl("href");
                            val img = a.selectFirst("img");
                            val mangaCover = img.absUrl("src");
                            //time of the latest update


                            val ul = latestManga.selectFirst("ul");
                            val  firstLi = ul.selectFirst("li");
                            // The first li's text is kept unparsed as the update time and passed
                            // as the fifth constructor argument.
                            val  mangaTimeUpdate = firstLi.text() ;


                            val latest = HTManga(0, mangaName, mangaUrl,mangaCover, mangaTimeUpdate);
                            latestMangaArrayList.add(latest);
                        }



                        // Logs the count before the emptiness check; an empty list yields a
                        // MangaException of type EXCEPTION_TYPE_ERROR with the no_latest_manga
                        // text.
                        Timber.d("getLatestMangaReleaseMain: " + latestMangaArrayList.size)
                        if (latestMangaArrayList.size > 0) {
                            if (!emitter.isCancelled) {
                                emitter.onNext(latestMangaArrayList)
                                emitter.onComplete()
                            }
                        } else {
                            if (!emitter.isCancelled) {
                                emitter.onError(
                                    MangaException(
                                        MangaException.EXCEPTION_TYPE_ERROR,
                                        context.getString(R.string.no_latest_manga)
                                    )
                                )
                            }
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    MangaException.EXCEPTION_TYPE_ERROR,
                                    context.getString(R.string.main_page_fail)
                                )
                            )
                        }
                    }
                } catch (e: Throwable) {
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )

    /**
     * Fetches one paged latest-release listing at urlPage and emits its items with the next page
     * link. Unlike searchManga it emits the response even when no items were found, and it does no
     * network check before fetching.
     */
    fun getLatestPage(urlPage: String): Flowable<MangaResponse> {
        return Flowable.create(
            FlowableOnSubscribe<MangaResponse> { emitter: FlowableEmitter<MangaResponse> ->
                val latestMangaReleaseList: MutableList<HTManga> =
                    ArrayList<HTManga>()
                try {
                    val documentPage = Jsoup.parse(HttpHelper.fetchText(urlPage));
                    //getBaseUrl
                    documentPage.setBaseUri(Config.getInstance().BaseUrl);
                    if (documentPage != null) {

                        // Items are div.item under div.ls1; each needs an a.cover with an img and
                        // a ul with an h3 anchor, or the catch reports the resulting exception.
                        val latestElements = documentPage.select("div.ls1 div.item");

                        for (mangaElement in latestElements) {
                            val aCoverElement = mangaElement.selectFirst("a.cover");
                            val imgElement = aCoverElement.selectFirst("img");
                            val mangaCover = imgElement.absUrl("src");

                            val ulElement = mangaElement.selectFirst("ul")
                            val h3Element = ulElement.selectFirst("h3");
                            val mangaUrl = h3Element.selectFirst("a").absUrl("href");
                            val mangaName = h3Element.selectFirst("a").text();

                            // The i element inside h3 and the first li of the ul are optional: a
                            // missing time leaves an empty string and a missing li leaves Info1
                            // null. Example: with an i reading 2 hours ago and no li, the manga
                            // gets that time and Info1 = null.
                            val timeEle = h3Element.selectFirst("i");
                            var mangaTimeUpdate = ""
                            if (timeEle != null)
                            {
                                mangaTimeUpdate = timeEle.text();
                            }
                            var newChap : String ? = null ;
                            val liNewChap = ulElement.selectFirst("li");
                            if (liNewChap != null)
                            {
                                newChap = liNewChap.text();
                            }


                            val htManga = HTManga(0, mangaName, mangaUrl,mangaCover, mangaTimeUpdate);
                            htManga.Info1 = newChap ;

                            latestMangaReleaseList.add(htManga)
                        }
                        // Here every li inside the paging bar is considered, not only those in
                        // ul.paging; the last one decides the next link in the same way as in
                        // searchManga.
                        val pagingBarEle = documentPage.selectFirst("div#paging-bar.paging-bar");
                        val liPage = pagingBarEle.select("li");
                        val nextEle = liPage.last();
                        var nextPageUrl : String ? = null ;
                        val aNextEle =  nextEle.selectFirst("a");
                        if (aNextEle != null)
                        {
                            nextPageUrl = aNextEle.absUrl("href") ;
                        }
                        val mangaresponse = MangaResponse(
                            latestMangaReleaseList,
                            nextPageUrl
                        )
                        if (!emitter.isCancelled) {
                            emitter.onNext(mangaresponse)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    context.getString(
                                        R.string.cannot_connect_server
                                    )
                                )
                            )
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(
                            MangaException(
                                context.getString(
                                    R.string.cannot_connect_server
                                )
                            )
                        )
                    }
                } catch (e: Throwable) {
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )
    }

    /**
     * Fills chapter.ListImage with one HTImage per page image listed in the chapter page's inline
     * script and emits the same chapter object. The chapter is changed in place, so on failure its
     * list is left empty or partly filled.
     */
    fun getChapterImages(chapter: HTChap): Flowable<HTChap> {
        return Flowable.create(
            FlowableOnSubscribe<HTChap> { emitter: FlowableEmitter<HTChap> ->
                try {
                    // Only IOException is caught in this method; any other exception, this one and
                    // JSON errors included, leaves the lambda and Flowable.create passes it to
                    // onError as is.
                    if (!isNetworkConnected(context) && !emitter.isCancelled) {
                        throw MangaException(
                            MangaException.EXCEPTION_TYPE_NO_NETWORK,
                            "No internet"
                        )
                    }

                    // Clearing first keeps repeated calls on the same chapter from appending a
                    // second copy of every image.
                    chapter.ListImage.clear()
                    val document = Jsoup.parse(HttpHelper.fetchText(chapter.Url));
                    document.setBaseUri(Config.getInstance().BaseUrl);

                    // The DOTALL and case-insensitive flags let the match span lines; the
                    // reluctant group captures everything after the marker up to the first
                    // semicolon, which has to end the array literal for JSONArray to parse it.
                    val pattern = Pattern.compile("(?is)var _load_pages = (.+?);");
                    val matcher: Matcher = pattern.matcher(document.html());
                    if (matcher.find()) {
                        val objArrayString = matcher.group(1)
                        val jsonArray = JSONArray(objArrayString)
                        // The range covers every array index; an object without a u key yields an
                        // empty string from optString.
                        for (i in 0..<jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)

                            var imgLink = obj.optString("u")
                            if (!imgLink.startsWith("http")) {
                                imgLink = "https:$imgLink"
                            }
                            // Each HTImage carries the chapter's IdManga and Id, with 0 as its
                            // first argument.
                            val htImage =
                                HTImage(0,imgLink,chapter.IdManga,chapter.Id)

                            chapter.ListImage.add(
                                htImage
                            )
                        }
                    }

                    // No script match and an empty array both end here with the
                    // cannot_get_list_image_chapter text.
                    if (chapter.ListImage.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(chapter)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    MangaException.EXCEPTION_TYPE_ERROR,
                                    context.getString(R.string.cannot_get_list_image_chapter)
                                )
                            )
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(
                            MangaException(
                                MangaException.EXCEPTION_TYPE_ERROR, context.getString(
                                    R.string.cannot_connect_server
                                )
                            )
                        )
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )
    }

    /**
     * Loads the page at htManga.Url and fills the same HTManga with the info table, cover, summary
     * and chapter lists per stream, then emits it. Success depends only on the info table: a page
     * with chapters but no table rows still ends in an error.
     */
    fun getMangaDetails(htManga: HTManga): Flowable<HTManga> {
        return Flowable.create(
            FlowableOnSubscribe<HTManga> { emitter: FlowableEmitter<HTManga> ->
                val infoDetailMap =
                    LinkedHashMap<String, String>()
                try {
                    if (!isNetworkConnected(context) && !emitter.isCancelled) {
                        throw MangaException(
                            MangaException.EXCEPTION_TYPE_NO_NETWORK,
                            "No internet"
                        )
                    }

                    val mangaDocument =
                        Jsoup.parse(htManga.Url?.let { HttpHelper.fetchText(it) })
                    mangaDocument.setBaseUri(Config.getInstance().BaseUrl);
                    // selectFirst returns null when there is no info table; the rows are then
                    // skipped, which later leads to the cannot_get_manga_info error.
                    val tableInfo  = mangaDocument.selectFirst("table.attr tbody")

                    if (tableInfo != null)
                    {
                        val rowInfoEles = tableInfo.select("tr");

                        for (rowInfoEle in rowInfoEles)
                        {
                            // Each tr needs both a th and a td. The first empty label is stored as
                            // Rate, and later empty labels go under the empty key, each
                            // overwriting the one before; rows (empty, 4.5), (Author, X), (empty,
                            // 120) give Rate=4.5, Author=X and an empty key mapped to 120. A
                            // repeated label keeps its first position but its last value.
                            val label = rowInfoEle.selectFirst("th").text()
                            val content = rowInfoEle.selectFirst("td").text();
                            Timber.d("$label : $content")
                            if (label == "" && !infoDetailMap.containsKey("Rate"))
                            {
                                infoDetailMap.put("Rate", content);
                            }
                            else
                            {
                                infoDetailMap.put(label, content);
                            }
                        }
                    }

                    // The cover lookup has no null checks, so a page without div.cover img throws
                    // and is reported as error_occur; an empty resolved src leaves the existing
                    // ImageUrl in place.
                    val coverLink = mangaDocument.selectFirst("div.cover").selectFirst("img").absUrl("src");
                    if (!TextUtils.isEmpty(coverLink)) {
                        htManga.ImageUrl = coverLink;
                    }

                    //Get Summary
                    val summaryElement = mangaDocument.selectFirst("section.manga .summary");
                    if (summaryElement != null)
                    {
                        htManga.Summary = summaryElement.text();
                    }

                    // The same map is both assigned to Details and passed to setDetailsInfo, and
                    // Version2 is emptied so stream numbers not scanned by this call drop out.
                    htManga.Details = infoDetailMap
                    htManga.setDetailsInfo(infoDetailMap)
                    htManga.Version2.clear()


                        // Streams 1 to 6 are always scanned, then any numbers in Config
                        // MoreStream; a number listed twice is parsed twice and its second list
                        // replaces the first.
                        val lstNum : MutableList<Int> =  mutableListOf(1,2,3,4,5,6);

                        if (Config.getInstance().MoreStream.size > 0)
                        {
                            lstNum.addAll(Config.getInstance().MoreStream)
                        }

                         for (i in lstNum) {
                             // Example: for i = 2 the selector is div#stream_2.stream div.volume,
                             // so only volumes inside the element with id stream_2 and class
                             // stream are read.
                             val parseVersion = "div#stream_$i.stream div.volume";
                             val volumeElements = mangaDocument.select(parseVersion)

                             val listChapter = mutableListOf<HTChap>();

                             if (volumeElements != null && volumeElements.size > 0)
                             {
                                 for (volumeElement in volumeElements)
                                 {
                                     val liElements = volumeElement.select("ul.chapter li");
                                     // index counts li items within one volume and restarts at 0
                                     // for each volume, so chapters from different volumes of one
                                     // stream can share an index; it is passed to HTChap with the
                                     // stream number.
                                     liElements.forEachIndexed { index, liElement ->
                                         val aElements = liElement.select("em a");
                                         var chapter : HTChap? = null
                                         // Rows with five or more anchors under em use the fifth
                                         // anchor's resolved link as is.
                                         if (aElements.size >= 5) {
                                             val linkChap = aElements.get(4).absUrl("href");
                                             //titleChap
                                             val titleElementsSpan = liElement.selectFirst("div").select("a")
                                             val titleChap = titleElementsSpan.text();
                                             //time
                                             val timeElements = liElement.select("span")
                                             // Elements.text joins the texts of all matched
                                             // elements with spaces, so several anchors form one
                                             // title and several spans form one time string; a row
                                             // without a div throws.
                                             val time = timeElements.text();
                                             Timber.d("Chapter$i : $titleChap : $linkChap - $time")
                                             chapter = HTChap(titleChap,linkChap,time,i,index);
                                         }
                                        else  if (aElements.size > 0) {
                                             // Rows with one to four anchors use the first link
                                             // with its last path segment cut off, so a link
                                             // ending in /chapter-12/1 becomes the same link
                                             // ending in /chapter-12. A link with no slash, such
                                             // as an empty absUrl, makes substring(0, -1) throw
                                             // and the outer catch reports error_occur.
                                             val originalLink = aElements.get(0).absUrl("href");

                                             val linkChap = originalLink.substring(0,originalLink.lastIndexOf("/"))
                                             //titleChap
                                             val titleElementsSpan = liElement.selectFirst("div").select("a");

                                             val titleChap = titleElementsSpan.text();
                                             //time
                                             val timeElements = liElement.select("span")
                                             val time = timeElements.text();
                                             Timber.d("Chapter$i : $titleChap : $linkChap - $time")
                                              chapter = HTChap(titleChap,linkChap,time,i,index);
                                         }

                                         // Rows with no anchor under em leave chapter null and are
                                         // skipped.
                                         if (chapter != null)
                                         {
                                             listChapter.add(chapter);
                                         }
                                     }
                                 }

                             }
                             // Stores this stream's list, possibly empty, under its number i.
                             htManga.Version2.set(i, listChapter) ;
                         }



                    // The chapter lists, cover and summary play no part in this check.
                    if (infoDetailMap.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(htManga)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    MangaException.EXCEPTION_TYPE_ERROR,
                                    context.getString(R.string.cannot_get_manga_info)
                                )
                            )
                        }
                    }
                } catch (e: IOException) {
                    // IOException maps to cannot_connect_server; other Exception subclasses, such
                    // as null dereferences from missing elements, become a MangaException with the
                    // generic error_occur text.
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(
                            MangaException(
                                MangaException.EXCEPTION_TYPE_ERROR, context.getString(
                                    R.string.cannot_connect_server
                                )
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(
                            MangaException(
                                MangaException.EXCEPTION_TYPE_ERROR, context.getString(
                                    R.string.error_occur
                                )
                            )
                        )
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )
    }

    /**
     * Parses one page of a manga listing into HTManga items carrying the rating, genres text and
     * chapter count text, plus the next page link. It checks the network before fetching, unlike
     * getLatestPage, and emits even an empty item list.
     */
    fun getMangaPage(urlPage: String): Flowable<MangaResponse> {
        return Flowable.create(
            FlowableOnSubscribe<MangaResponse> { emitter: FlowableEmitter<MangaResponse> ->
                val latestMangaReleaseList: MutableList<HTManga> =
                    ArrayList<HTManga>()
                try {
                    if (!isNetworkConnected(context) && !emitter.isCancelled) {
                        throw MangaException(
                            MangaException.EXCEPTION_TYPE_NO_NETWORK,
                            "No internet"
                        )
                    }
                    val documentPage = Jsoup.parse(HttpHelper.fetchText(urlPage));
                    //getBaseUrl
                    documentPage.setBaseUri(Config.getInstance().BaseUrl);
                    if (documentPage != null) {

                        val latestElements = documentPage.select("div.ls1 div.item");

                        for (mangaElement in latestElements) {
                            val aCoverElement = mangaElement.selectFirst("a.cover");
                            val imgElement = aCoverElement.selectFirst("img");
                            val mangaCover = imgElement.absUrl("src");

                            // Entry info lives in div.pl-2; its h3 anchor, div.g and span.small
                            // are required, while the rating element is optional.
                            val infoElement = mangaElement.selectFirst("div.pl-2")

                            val h3Element = infoElement.selectFirst("h3");
                            val firstA = h3Element.selectFirst("a");
                            val mangaUrl = firstA.absUrl("href");
                            val mangaName = h3Element.selectFirst("a").text();

                            // Safe calls make the rating optional, so a missing span or small.ml-1
                            // leaves rate at 0.0. Text that is present must parse as a Double: 4.2
                            // gives 4.2, while text such as N/A throws and fails the whole page.
                            val rating = infoElement.selectFirst("span")?.selectFirst("small.ml-1")?.text();

                            var rate = 0.0

                            if (rating != null)
                            {
                                rate = rating.toDouble() ;
                            }

                            val genres = infoElement.selectFirst("div.g").text();

                            val chapterNumber = infoElement.selectFirst("span.small").text();
                           // This constructor takes rate, genres and chapter count directly and
                           // passes null where the other parsers pass an empty string or the
                           // update time.
                           val htManga = HTManga(0, mangaName, mangaUrl,mangaCover, null, rate, genres, chapterNumber);

                            latestMangaReleaseList.add(htManga)
                        }
                        // Same next-link rule as getLatestPage: the last li anywhere in the paging
                        // bar, its anchor's absolute href, or null when it holds none.
                        val pagingBarEle = documentPage.selectFirst("div#paging-bar.paging-bar");
                        val liPage = pagingBarEle.select("li");
                        val nextEle = liPage.last();
                        var nextPageUrl : String ? = null ;
                        val aNextEle =  nextEle.selectFirst("a");
                        if (aNextEle != null)
                        {
                            nextPageUrl = aNextEle.absUrl("href") ;
                        }
                        val mangaresponse = MangaResponse(
                            latestMangaReleaseList,
                            nextPageUrl
                        )
                        if (!emitter.isCancelled) {
                            emitter.onNext(mangaresponse)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    MangaException.EXCEPTION_TYPE_ERROR,
                                    context.getString(
                                        R.string.cannot_connect_server
                                    )
                                )
                            )
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(
                            MangaException(
                                MangaException.EXCEPTION_TYPE_ERROR,
                                context.getString(
                                    R.string.cannot_connect_server
                                )
                            )
                        )
                    }
                } catch (e: Throwable) {
                    // Unlike the other Throwable branches, this one prints the stack trace before
                    // forwarding the error.
                    e.printStackTrace()
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )
    }
    /**
     * Get list Popular to show
     */
    val popularManga: Flowable<List<HTManga>>
        get() = Flowable.create(
            FlowableOnSubscribe<List<HTManga>> { emitter: FlowableEmitter<List<HTManga>> ->
                val listPopularUpdate: MutableList<HTManga> =
                    ArrayList<HTManga>()
                // Same lazy load as genres and latestManga, with the same no-network and
                // failed-load outcomes.
                if (document == null) {
                    loadMainPage(null, null)
                }
                try {
                    if (document != null) {
                        // Each ul.screen.thm-list inside div#switch-cnt is one screen of items,
                        // and all screens are flattened in page order into one list.
                        val pages = document!!.select("div#switch-cnt ul.screen.thm-list");

                        for (page in pages)
                        {
                            val popularList = page.select("li")


                            for (popular in popularList) {


                                val a = popular.selectFirst("a")
                                val mangaName = a.attr("title");
                                val mangaUrl = a.absUrl("href")
                                val image = a.selectFirst("img");
                                // The _src attribute is preferred; absUrl returns an empty string
                                // when it is missing, and the plain src is used instead, so an img
                                // with only src still gets that src resolved against BaseUrl.
                                var mangaCover = image.absUrl("_src")
                                if (TextUtils.isEmpty(mangaCover)) {
                                    mangaCover = image.absUrl("src");
                                }

                                val popularManga =
                                    HTManga(0, mangaName, mangaUrl, mangaCover, "")

                                listPopularUpdate.add(popularManga)
                            }

                        }
                        Timber.d("getPopularUpdatesMain: " + listPopularUpdate.size)
                        // An empty list becomes a no_popular error, and a null document gives
                        // main_page_fail.
                        if (listPopularUpdate.size > 0) {
                            if (!emitter.isCancelled) {
                                emitter.onNext(listPopularUpdate)
                                emitter.onComplete()
                            }
                        } else {
                            if (!emitter.isCancelled) {
                                emitter.onError(
                                    MangaException(
                                        MangaException.EXCEPTION_TYPE_ERROR, context.getString(
                                            R.string.no_popular
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(
                                MangaException(
                                    MangaException.EXCEPTION_TYPE_ERROR, context.getString(
                                        R.string.main_page_fail
                                    )
                                )
                            )
                        }
                    }
                } catch (e: Throwable) {
                    if (!emitter.isCancelled) {
                        emitter.onError(e)
                    }
                }
            },
            BackpressureStrategy.BUFFER
        )

    /**
     * Downloads the page at Config BaseUrl into document. The no-network check throws straight to
     * the caller rather than calling onError, while fetch or parse failures are printed and
     * reported through onError; both callbacks are optional and the getters pass neither.
     */
    fun loadMainPage(onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        if (!isNetworkConnected(context)) {
            throw MangaException(MangaException.EXCEPTION_TYPE_NO_NETWORK, "No internet")
        }
        try {
            // document is assigned only after fetchText and parsing succeed, so a failure never
            // replaces a cached page with null.
            document = Jsoup.parse(HttpHelper.fetchText(Config.getInstance().BaseUrl));
            // Re-basing makes every absUrl call in the getters resolve against BaseUrl.
            document?.setBaseUri(Config.getInstance().BaseUrl);
            onSuccess?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            onError?.invoke()
        }
    }

    /**
     * Both builders read BaseUrl on every call, so they follow later Config changes; the path is
     * appended without slash handling, so a BaseUrl ending in a slash yields a double slash.
     */
    companion object {
        fun latestRankUrl(): String = Config.getInstance().BaseUrl + "/latest"
        fun getGenreUrl(): String = Config.getInstance().BaseUrl + "/genre"
    }


}
