/*
 * Drives the sdk's asynchronous music calls against the StubServer's catalog and checks the (code,
 * result) pair that each callback receives. Every callback is a dynamic proxy that queues its
 * arguments, and result() takes the next entry within a time limit, so each call is read back
 * before the next one is made to keep answers paired with their calls. The tests cover song lists,
 * paged searches with totals, catalog lists, lookups by id, lyric decoding, and the codes for
 * error answers and for a stopped server.
 */
package com.selvanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.Gson;
import com.lanravio.stub.StubServer;
import com.selvanix.sdk.callback.ArtistCountInfoCallback;
import com.selvanix.sdk.callback.OnlineAlbumsCallback;
import com.selvanix.sdk.callback.OnlineArtistCallback;
import com.selvanix.sdk.callback.OnlineArtistsCallback;
import com.selvanix.sdk.callback.OnlineCollectsCallback;
import com.selvanix.sdk.callback.OnlineHotWordsCallback;
import com.selvanix.sdk.callback.OnlineSongCallback;
import com.selvanix.sdk.callback.OnlineSongsCallback;
import com.selvanix.sdk.callback.RadioCategoriesCallback;
import com.selvanix.sdk.callback.SearchAlbumsCallback;
import com.selvanix.sdk.callback.SearchArtistsCallback;
import com.selvanix.sdk.callback.SearchCollectsCallback;
import com.selvanix.sdk.callback.SearchSongsCallback;
import com.selvanix.sdk.callback.StringCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The facade against the music API stand-in (catalog: stubs/data/music/catalog.json).
 */
@RunWith(RobolectricTestRunner.class)
public class XiamiSDKTest {

    /**
     * Answers may arrive on another thread; the blocking queue hands them to result(), which
     * drains it in arrival order.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private XiamiSDK sdk;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "tester", "secret");
    }

    /** A callback of the given interface that queues (code, result) of its onResponse. */
    @SuppressWarnings("unchecked")
    private <C> C cb(Class<C> type) {
        // The handler ignores which method was called and queues the raw argument array, so this
        // one helper serves every callback interface.
        return (C) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.add(args));
    }

    /** The result of the next answer, after checking its code. */
    @SuppressWarnings("unchecked")
    private <T> T result(int code) throws InterruptedException {
        // Waits at most 15 seconds, so a callback that never comes fails the test instead of
        // hanging the run.
        Object[] answer = answers.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        assertEquals(code, answer[0]);
        // The cast is unchecked: a result of another type shows up as a ClassCastException where
        // the caller uses it.
        return (T) answer[1];
    }

    private static List<Long> ids(List<?> items) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            // getId is found by reflection, so one helper serves songs, albums, artists, collects
            // and radio categories; it must return a long, or the cast fails.
            ids.add((Long) item.getClass().getMethod("getId").invoke(item));
        }
        return ids;
    }

    @Test
    public void songListsAreAnsweredWithTheSongsDetails() throws Exception {
        sdk.getRecommendSongs(cb(OnlineSongsCallback.class));
        List<OnlineSong> songs = result(0);
        assertEquals(List.of(1003L, 1001L), ids(songs));
        // the details (SongDetail) replace the list's summaries
        assertEquals("陈晓雨", songs.get(0).getArtistName());
        assertEquals("雨后", songs.get(0).getAlbumName());
        assertEquals(301, songs.get(1).getAlbumId());
        assertTrue(songs.get(1).getLyricFile().endsWith("/music/files/1001.lrc?song_id=1001"));

        sdk.getAlbumsDetail(302, cb(OnlineSongsCallback.class));
        assertEquals(List.of(1003L, 1004L), ids(result(0)));
        sdk.getCollectDetail(401, cb(OnlineSongsCallback.class));
        assertEquals(List.of(1002L, 1005L, 1001L), ids(result(0)));
        sdk.getCollectDetail(404, cb(OnlineSongsCallback.class));
        // Collect 404 exists but holds no songs, so the answer is an empty list with code 0, not
        // null.
        assertTrue("a collect without songs", this.<List<OnlineSong>>result(0).isEmpty());
        sdk.getRankSongs(RankType.HOT_SONGS, cb(OnlineSongsCallback.class));
        assertEquals(List.of(1001L, 1003L, 1002L), ids(result(0)));
        sdk.fetchRadioDetail(2, 601, cb(OnlineSongsCallback.class));
        assertEquals(List.of(1005L, 1001L), ids(result(0)));
        sdk.fetchSongsByArtistId(202, cb(OnlineSongsCallback.class));
        assertEquals(List.of(1003L, 1004L), ids(result(0)));
        // The arguments are key, page size and page: 晨光 matches 3 songs, so size 2 page 1 gives
        // 1001 and 1003, and the next test's size 2 page 2 gives the last one, 1006.
        sdk.searchSong("晨光", 2, 1, cb(OnlineSongsCallback.class));
        songs = result(0);
        assertEquals(List.of(1001L, 1003L), ids(songs));
        assertEquals("林夕风", songs.get(0).getArtistName());
    }

    @Test
    public void searchesFindByKeyAndGiveThePageAndTheTotal() throws Exception {
        // The paired form adds a QueryInfo whose result count is the total across all pages, 3
        // here, while the list holds only this page.
        sdk.searchSong("晨光", 2, 2, cb(SearchSongsCallback.class));
        Pair<QueryInfo, List<OnlineSong>> songs = result(0);
        assertEquals(3, songs.first.getResultCount());
        assertEquals(List.of(1006L), ids(songs.second));
        assertEquals("晨光 现场版", songs.second.get(0).getAlbumName());

        // Page 2 at size 1 of the 2 matching albums leaves only 304.
        sdk.searchAlbums("晨光", 1, 2, cb(SearchAlbumsCallback.class));
        Pair<QueryInfo, List<OnlineAlbum>> albums = result(0);
        assertEquals(2, albums.first.getResultCount());
        assertEquals(List.of(304L), ids(albums.second));

        // The artist search matches LANE regardless of case.
        sdk.searchArtists("LANE", 1, 2, cb(SearchArtistsCallback.class));
        Pair<QueryInfo, List<OnlineArtist>> artists = result(0);
        assertEquals(2, artists.first.getResultCount());
        assertEquals("Lane Sisters", artists.second.get(0).getArtistName());

        sdk.searchCollects("晨光", 5, 1, cb(SearchCollectsCallback.class));
        Pair<QueryInfo, List<OnlineCollect>> collects = result(0);
        assertEquals(2, collects.first.getResultCount());
        assertEquals(List.of(402L, 403L), ids(collects.second));

        // the deprecated forms give the page alone
        sdk.searchAlbums("雨", 5, 1, cb(OnlineAlbumsCallback.class));
        assertEquals(List.of(302L), ids(result(0)));
        sdk.searchArtists("morning", 5, 1, cb(OnlineArtistsCallback.class));
        assertEquals(List.of(203L), ids(result(0)));
        sdk.searchCollects("起床", 5, 1, cb(OnlineCollectsCallback.class));
        assertEquals("早起的人", this.<List<OnlineCollect>>result(0).get(0).getUserName());
    }

    @Test
    public void listsHoldTheCatalogsEntries() throws Exception {
        sdk.getWeekHotAlbums(2, 1, cb(OnlineAlbumsCallback.class));
        List<OnlineAlbum> albums = result(0);
        assertEquals(List.of(302L, 301L), ids(albums));
        assertEquals("陈晓雨", albums.get(0).getArtistName());
        sdk.getCollectsRecommend(2, 2, cb(OnlineCollectsCallback.class));
        assertEquals(List.of(402L), ids(result(0)));
        // Two artists come back for (1, 2), so in this call the first number is not the page size.
        sdk.getHotArtists(1, 2, cb(OnlineArtistsCallback.class));
        assertEquals(List.of(202L, 201L), ids(result(0)));
        sdk.getArtists(ArtistRegion.WESTERN, cb(OnlineArtistsCallback.class));
        assertEquals(List.of(203L, 204L), ids(result(0)));
        sdk.fetchAlbumsByArtistId(201, 5, 1, cb(OnlineAlbumsCallback.class));
        assertEquals(List.of(301L, 304L), ids(result(0)));

        sdk.searchHotWords(cb(OnlineHotWordsCallback.class));
        List<OnlineHotWord> words = result(0);
        assertEquals(3, words.size());
        assertEquals("早安", words.get(1).getWord());

        sdk.fetchRadioLists(cb(RadioCategoriesCallback.class));
        List<OnlineRadioCategory> categories = result(0);
        assertEquals(List.of(1L, 2L), ids(categories));
        assertEquals(2, categories.get(1).getType());
        assertEquals("雨声", categories.get(0).getRadios().get(1).getRadioName());
    }

    @Test
    public void detailsAreFoundByTheirId() throws Exception {
        sdk.fetchArtistDetail(203, cb(OnlineArtistCallback.class));
        OnlineArtist artist = result(0);
        assertEquals("Morning Lane", artist.getArtistName());
        // The region is kept as its ArtistRegion id, which is why getArtists(WESTERN) above listed
        // artist 203.
        assertEquals(ArtistRegion.WESTERN.getRegionId(), artist.getRegion());

        sdk.fetchArtistCountInfo(201, cb(ArtistCountInfoCallback.class));
        OnlineArtistCountInfo counts = result(0);
        // These counts agree with the lists above: fetchAlbumsByArtistId gave artist 201's 2
        // albums, 301 and 304.
        assertEquals(3, counts.getSongs());
        assertEquals(2, counts.getAlbums());

        sdk.findSongById(1005, cb(OnlineSongCallback.class));
        OnlineSong song = result(0);
        assertEquals("Wake Up", song.getSongName());
        // the song file that the answer names is served
        assertEquals(1152, HttpUtil.httpGetData(song.getListenFile(), null, "GET").length);

        sdk.findSongByName("早安", "林夕风", cb(OnlineSongCallback.class));
        assertEquals(1002, this.<OnlineSong>result(0).getId());
    }

    @Test
    public void lyricsAreDownloadedAndDecoded() throws Exception {
        // .lrc files are GB2312, .trc files UTF-8
        sdk.getLrcBySongId(1001, cb(StringCallback.class));
        // Both checks compare decoded text, so reading a file in the wrong charset would fail the
        // Chinese match.
        assertTrue(this.<String>result(0).contains("[00:01.00]晨光照进窗台"));
        sdk.getLrcBySongId(1002, cb(StringCallback.class));
        assertTrue(this.<String>result(0).contains("<400>早<400>安"));

        // by name: the song's lyric file, an .xml whose "lyric" element holds the text
        sdk.getLrcByName("wake up", "Morning Lane", cb(StringCallback.class));
        // The answer is the text of the lyric element alone, line break included, without the XML
        // around it.
        assertEquals("[00:01.00]Wake up, the sun is here\n[00:04.00]Open the window", result(0));
    }

    @Test
    public void lyricsThatCantBeHadAnswerNull() throws Exception {
        // the song has no lyric: the search names no location
        sdk.getLrcBySongId(1003, cb(StringCallback.class));
        // A song without a lyric answers code 0 with null, unlike the error codes further down.
        assertNull(result(0));
        // getLrc downloads straight from the song's lyric link; for this link the answer is
        // CODE_NO_ANSWER with null, the same as for a stopped server.
        OnlineSong gone = new Gson().fromJson(
                "{\"lyric_file\": \"http://api.music.example:22580/music/files/gone.lrc?song_id=1\"}", OnlineSong.class);
        sdk.getLrc(gone, cb(StringCallback.class));
        assertNull(result(MusicManager.CODE_NO_ANSWER));
    }

    @Test
    public void errorAnswersGiveTheirCodeAndNull() throws Exception {
        // An unknown id answers code 2 with null for song lists, artist details, counts and lyrics
        // alike, while a page size of 0 answers code 3.
        sdk.getAlbumsDetail(999, cb(OnlineSongsCallback.class));
        assertNull(result(2));
        sdk.fetchArtistDetail(999, cb(OnlineArtistCallback.class));
        assertNull(result(2));
        sdk.fetchArtistCountInfo(999, cb(ArtistCountInfoCallback.class));
        assertNull(result(2));
        sdk.getLrcBySongId(999, cb(StringCallback.class));
        assertNull(result(2));
        sdk.getLrcByName("no such song", null, cb(StringCallback.class));
        assertNull(result(2));
        sdk.searchSong("晨光", 0, 1, cb(SearchSongsCallback.class));
        assertNull(result(3));
    }

    @Test
    public void aServerThatIsDownGivesNoAnswerCodeAndNull() throws Exception {
        // With the server stopped, each call answers CODE_NO_ANSWER with null; the finally block
        // restarts the server so later tests find it running.
        StubServer.stop();
        try {
            sdk.getRecommendSongs(cb(OnlineSongsCallback.class));
            assertNull(result(MusicManager.CODE_NO_ANSWER));
            sdk.searchAlbums("晨光", 5, 1, cb(SearchAlbumsCallback.class));
            assertNull(result(MusicManager.CODE_NO_ANSWER));
        } finally {
            StubServer.start();
        }
    }
}
