/*
 * Wraps a remote music API for Android callers. Most public query methods build a parameter map
 * and start a new thread that hands an API method name and the map to the shared MusicManager. The
 * returned ApiResponse JSON is then turned into model objects and passed to a caller-supplied
 * callback. Song lists from recommendations, albums, rankings, radios, artists, collects and the
 * deprecated song search take a second step through getSongDetail, which asks for details of all
 * their ids in one request and delivers those instead. isResponseValid is the shared gate: a
 * nonzero code, a null response or null data sends the code with a null result. The lyric methods
 * download a lyric file over HTTP and decode it, and two local helpers read ID3 data from files on
 * disk.
 */
package com.selvanix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.util.DeviceUtil;
import com.selvanix.core.util.JsonUtil;
import com.selvanix.music.api.callback.ApiCallbacks;
import com.selvanix.music.api.parser.ModelParser;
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

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds one MusicManager, built in the constructor and shared by every query. Each call starts its
 * own thread, so overlapping calls reach the manager from several threads at once, and nothing
 * here synchronizes on it.
 */
public class XiamiSDK {

    public static final String VERSION_NAME = "v0.0.8";                 //sdk对外版本号
    public static final int VERSION_CODE = 8;                           //sdk对外版本号，与versionName对应
    private static final String TAG = "XiamiSDK";
    /**
     * Assigned only in the constructor. Every network method reads it from its worker thread.
     */
    MusicManager musicManager;

    /**
     * Sets the device id from DeviceUtil and this class's version name and code on the manager.
     * This happens before any method of this instance can issue a query.
     */
    public XiamiSDK(Context context, String username, String password) {
        musicManager = new MusicManager(context, username, password);
        musicManager.setDeviceId(DeviceUtil.getDeviceID(context));
        musicManager.setAppVersionName(VERSION_NAME);
        musicManager.setAppVersion(VERSION_CODE);
    }

    /**
     * Returns a new MusicPlayer on each call. This code passes it nothing from this instance, so
     * it does not share musicManager.
     */
    public MusicPlayer createMusicPlayer() {
        return new MusicPlayer();
    }


    /**
     * 获取推荐的歌曲集合
     */
    public void getRecommendSongs(final OnlineSongsCallback onlineSongsCallback) {
        // The request is issued off the caller's thread. The callback runs on whatever thread
        // MusicManager calls onResponse on, and nothing here moves it back, so a UI caller has to
        // hand results to its own thread.
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();

                // Recommend.songs takes no parameters, so the map is sent empty.
                musicManager.queryMusic("Recommend.songs", params, new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (isResponseValid(code, response)) {
                            JsonObject rootJson = response.getData().getAsJsonObject();
                            // The parsed "songs" entries only seed the id list. getSongDetail
                            // replaces them with the detail records, so the callback sees these
                            // objects only when the list is empty and is returned as is.
                            JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();

                            ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                            List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                            getSongDetail(songs, onlineSongsCallback);
                        } else {
                            // A failed or empty response passes the query's code on with a null
                            // list, and getSongDetail is never reached.
                            onlineSongsCallback.onResponse(code, null);
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * 歌词获取
     */

    public void getLrcBySongId(final long songId, final StringCallback callback) {
        // Two-step lookup. The API returns XML whose first location element holds the lyric file
        // URL, which is then downloaded with HttpUtil and decoded according to its suffix.
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("song_id", songId);

                musicManager.queryMusic("Lyrics.SearchBySong", params, new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(final int code, final ApiResponse response) {
                        if (!isResponseValid(code, response)) {
                            callback.onResponse(code, null);
                            return;
                        }

                        // The response data is one JSON string whose text is the XML document to
                        // parse.
                        String httpPartResult = response.getData().getAsString();
                        Document doc = null;
                        // returnPath ends up holding the same text as lyricFilePath and is used
                        // only in the failure log.
                        String returnPath = "";
                        String lyricFilePath = "";
                        String resultContent = "";
                        int startIndex = 0;
                        try {
                            doc = XMLUtils.parserXmlString(httpPartResult);
                            NodeList nodeList = doc.getElementsByTagName("location");

                            String charsetName = "";
                            // When the XML has no "location" element, the song has no lyric and the
                            // callback gets null; a failure caught below gives CODE_BAD_ANSWER.
                            if (nodeList.getLength() > 0) {
                                lyricFilePath = nodeList.item(0).getTextContent();

                                returnPath = nodeList.item(0).getTextContent();

                                // 文件后缀是查询参数之前的四个字符, 没有查询参数时是最后四个字符
                                startIndex = lyricFilePath.indexOf("?");
                                if (startIndex == -1) {
                                    startIndex = lyricFilePath.length();
                                }
                                // Example: for "a/b.trc?t=1" the "?" is at index 7, so the suffix
                                // is substring(3, 7), which is ".trc".
                                int fileSuffixIndex = startIndex - 4;
                                String fileSuffix = lyricFilePath.substring(fileSuffixIndex, startIndex);

                                // The suffix picks the charset: ".trc" decodes as UTF-8 and ".lrc"
                                // as GB2312. Any other suffix leaves charsetName empty, and the
                                // platform default charset is used below.
                                if (fileSuffix.equals(".trc")) {
                                    charsetName = "utf-8";
                                } else if (fileSuffix.equals(".lrc")) {
                                    charsetName = "gb2312";
                                }
                                // The download runs synchronously inside the response callback, on
                                // whatever thread delivered that response.
                                byte[] httpData = HttpUtil.httpGetData(lyricFilePath, null, "GET");
                                // When the download fails, the callback gets CODE_NO_ANSWER.
                                if (httpData == null) {
                                    Log.i(TAG, "returnPath :" + returnPath);
                                    Log.i(TAG, "歌词下载失败");
                                    callback.onResponse(MusicManager.CODE_NO_ANSWER, null);
                                    return;
                                }

                                // An unsupported charset name makes this String constructor throw
                                // UnsupportedEncodingException. That is an IOException subclass,
                                // so it lands in the IOException branch below and is reported as
                                // CODE_BAD_ANSWER.
                                resultContent = charsetName.isEmpty() ? new String(httpData) : new String(httpData, charsetName);

                                // Success reports the original query code, which isResponseValid
                                // has already required to be 0.
                                callback.onResponse(code, resultContent);

                            } else {
                                callback.onResponse(code, null);
                            }
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            callback.onResponse(MusicManager.CODE_BAD_ANSWER, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            callback.onResponse(MusicManager.CODE_BAD_ANSWER, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onResponse(MusicManager.CODE_BAD_ANSWER, null);
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * 歌词获取
     */
    public void getLrc(final OnlineSong onlineSong, final StringCallback stringCallback) {
        // These checks run on the caller's thread. For a null song or a blank lyric path, the
        // callback therefore fires before this method returns, with code 0.
        if (onlineSong == null || onlineSong.getLyricFile() == null || TextUtils.isEmpty(onlineSong.getLyricFile().trim())) {
            Log.e(TAG, "getLrc: empty song or empty lyric file path.");
            // No lyric: the callback gets null.
            stringCallback.onResponse(0, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lyricFilePath = onlineSong.getLyricFile();
                // HttpUtil signals a failed download with a null array, and that is reported as
                // CODE_NO_ANSWER.
                byte[] lyricFileBytes = HttpUtil.httpGetData(lyricFilePath, null, "GET");
                if (lyricFileBytes == null) {
                    stringCallback.onResponse(MusicManager.CODE_NO_ANSWER, null);
                    return;
                }
                // The bytes are decoded with the platform default charset. getLrcBySongId, by
                // contrast, chooses a charset by suffix.
                String lyricFileUncompressed = new String(lyricFileBytes);
                // The suffix runs from after the last "." up to the first "?", or to the end when
                // there is no "?". For ".../a.xml?t=1" it is "xml".
                int queryIndex = lyricFilePath.indexOf("?");
                String fileSuffix = lyricFilePath.substring(
                        lyricFilePath.lastIndexOf(".") + 1,
                        queryIndex == -1 ? lyricFilePath.length() : queryIndex);

                // Only an "xml" suffix triggers unwrapping. Any other file is returned exactly as
                // downloaded.
                if ("xml".equals(fileSuffix)) {
                    Document doc;
                    try {
                        doc = XMLUtils.parserXmlString(lyricFileUncompressed);
                        NodeList nodeList = doc.getElementsByTagName("lyric");
                        if (nodeList.getLength() > 0) {
                            // Only the first child of the first lyric element is read.
                            // CharacterData covers both text and CDATA nodes. If that child is
                            // some other kind of node, the whole XML text stays as the result.
                            Element lyricElement = (Element) nodeList.item(0);
                            Node lyricNode = lyricElement.getChildNodes().item(0);
                            if (lyricNode != null && lyricNode instanceof CharacterData) {
                                lyricFileUncompressed = ((CharacterData) lyricNode).getData();
                            }
                        }
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Code 0 is sent on every path that reaches this point, whether or not the XML was
                // unwrapped.
                stringCallback.onResponse(0, lyricFileUncompressed);
            }
        }).start();
    }

    /**
     * 按歌名取歌词
     */
    public void getLrcByName(final String key, final String key2, final StringCallback callback) {
        // Resolves a song from the two keys and hands it to getLrc. On success the final code and
        // text therefore come from getLrc (0 or CODE_NO_ANSWER), not from this query.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    // If parsing yields null, or a song without a lyric path, getLrc's own guard
                    // reports code 0 with null text.
                    OnlineSong song = JsonUtil.parseObject(rootJson, factory);
                    getLrc(song, callback);
                } else {
                    callback.onResponse(code, null);
                }
            }
        };

        // key and key2 are sent exactly as given. This code checks neither for null nor for blank.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("key2", key2);

                musicManager.queryMusic("SongFile.SearchByName", params, apiCallback);
            }
        }.start();
    }

    /**
     * 获取正在热卖的唱片
     */
    public void getWeekHotAlbums(final int limit, final int page, final OnlineAlbumsCallback callback) {
        // Albums come straight from the "list" member. Unlike song lists, they are not passed
        // through getSongDetail.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();

                    ModelParser<OnlineAlbum> factory = new ModelParser<OnlineAlbum>(OnlineAlbum.class);
                    List<OnlineAlbum> albums = JsonUtil.parseList(rootJson.get("list"), factory);

                    // The code passed here is response.getError(), not the query code that
                    // isResponseValid has already checked to be 0.
                    callback.onResponse(response.getError(), albums);

                } else {
                    callback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // Both paging values are sent as given, with no range check here.
                params.put("limit", limit);
                params.put("page", page);

                musicManager.queryMusic("Recommend.week_hot_albums", params, apiCallback);
            }
        }.start();
    }


    /**
     * 唱片中的歌曲
     */
    public void getAlbumsDetail(final long album_id, final OnlineSongsCallback onlineSongsCallback) {
        // As with the other song-list queries, the album's "songs" array feeds getSongDetail. The
        // callback is called only after that second request answers.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    final List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                    getSongDetail(songs, onlineSongsCallback);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("album_id", album_id);

                musicManager.queryMusic("Album.index", params, apiCallback);
            }
        }.start();
    }

    /**
     * 虾米推荐精选集
     */
    public void getCollectsRecommend(final int limit, final int page, final OnlineCollectsCallback onlineCollectsCallback) {
        // Collect entries are delivered as parsed, with no detail step, along with the query's
        // code, which is 0 on this path.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("collects").getAsJsonArray();
                    ModelParser<OnlineCollect> factory = new ModelParser<OnlineCollect>(OnlineCollect.class);
                    List<OnlineCollect> collects = JsonUtil.parseList(jsonArray, factory);
                    onlineCollectsCallback.onResponse(code, collects);
                } else {
                    onlineCollectsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("limit", limit);
                params.put("page", page);

                musicManager.queryMusic("Recommend.collects", params, apiCallback);

            }
        }.start();
    }

    /**
     * 按名称搜索唱片
     */

    @Deprecated
    public void searchAlbums(final String key, final int limit, final int page, final OnlineAlbumsCallback onlineAlbumsCallback) {

        // Older form that returns only the albums. The overloads differ only in callback type, so
        // passing a literal null callback needs a cast before the compiler can choose one.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineAlbum> factory = new ModelParser<OnlineAlbum>(OnlineAlbum.class);
                    List<OnlineAlbum> albums = JsonUtil.parseList(rootJson.get("albums"), factory);
                    onlineAlbumsCallback.onResponse(code, albums);
                } else {
                    onlineAlbumsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.albums", params, apiCallback);
            }
        }.start();
    }

    /**
     * Same Search.albums request as the deprecated overload. keywords, pageSize and pageIndex map
     * to the key, limit and page parameters.
     */
    public void searchAlbums(final String keywords, final int pageSize, final int pageIndex, final SearchAlbumsCallback callback) {
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    QueryInfo queryInfo = new QueryInfo();
                    // total_number is optional; when it is absent, QueryInfo keeps whatever its
                    // constructor set. When present, it has to convert to an int, since getAsInt
                    // throws otherwise.
                    JsonElement jsonElement = rootJson.get("total_number");
                    if (jsonElement != null) {
                        queryInfo.setResultCount(jsonElement.getAsInt());
                    }
                    ModelParser<OnlineAlbum> factory = new ModelParser<OnlineAlbum>(OnlineAlbum.class);
                    List<OnlineAlbum> albums = JsonUtil.parseList(rootJson.get("albums"), factory);
                    // The pair delivers the total result count together with this page's albums
                    // from a single response.
                    callback.onResponse(code, new Pair<>(queryInfo, albums));
                } else {
                    callback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", keywords);
                params.put("page", pageIndex);
                params.put("limit", pageSize);

                musicManager.queryMusic("Search.albums", params, apiCallback);
            }
        }.start();
    }

    /**
     * 按名称搜索艺人
     */

    @Deprecated
    public void searchArtists(final String key, final int limit, final int page, final OnlineArtistsCallback onlineArtistsCallback) {
        // Older form delivering the artist list alone, without the total count that the
        // SearchArtistsCallback overload adds.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineArtist> factory = new ModelParser<OnlineArtist>(OnlineArtist.class);
                    List<OnlineArtist> artists = JsonUtil.parseList(rootJson.get("artists"), factory);
                    onlineArtistsCallback.onResponse(code, artists);
                } else {
                    onlineArtistsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.artists", params, apiCallback);
            }
        }.start();

    }

    /**
     * Same request as the deprecated overload. The result is paired with a QueryInfo whose count
     * is filled only when total_number is present.
     */
    public void searchArtists(final String key, final int limit, final int page, final SearchArtistsCallback onlineArtistsCallback) {
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    QueryInfo queryInfo = new QueryInfo();
                    JsonElement jsonElement = rootJson.get("total_number");
                    if (jsonElement != null) {
                        queryInfo.setResultCount(jsonElement.getAsInt());
                    }
                    ModelParser<OnlineArtist> factory = new ModelParser<OnlineArtist>(OnlineArtist.class);
                    List<OnlineArtist> artists = JsonUtil.parseList(rootJson.get("artists"), factory);
                    onlineArtistsCallback.onResponse(code, new Pair<>(queryInfo, artists));
                } else {
                    onlineArtistsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.artists", params, apiCallback);
            }
        }.start();
    }

    /**
     * 按名称搜索精选集
     */

    @Deprecated
    public void searchCollects(final String key, final int limit, final int page, final OnlineCollectsCallback onlineCollectsCallback) {
        // Older form delivering the collect list alone. The overload below also reads
        // total_number.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineCollect> factory = new ModelParser<OnlineCollect>(OnlineCollect.class);
                    List<OnlineCollect> collects = JsonUtil.parseList(rootJson.get("collects"), factory);
                    onlineCollectsCallback.onResponse(code, collects);
                } else {
                    onlineCollectsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.collects", params, apiCallback);
            }
        }.start();
    }

    /**
     * Collect search that also reports the total count. As with the other search overloads, the
     * count is set only when the member exists.
     */
    public void searchCollects(final String key, final int limit, final int page, final SearchCollectsCallback onlineCollectsCallback) {
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    QueryInfo queryInfo = new QueryInfo();
                    JsonElement jsonElement = rootJson.get("total_number");
                    if (jsonElement != null) {
                        queryInfo.setResultCount(jsonElement.getAsInt());
                    }
                    ModelParser<OnlineCollect> factory = new ModelParser<OnlineCollect>(OnlineCollect.class);
                    List<OnlineCollect> collects = JsonUtil.parseList(rootJson.get("collects"), factory);
                    onlineCollectsCallback.onResponse(code, new Pair<>(queryInfo, collects));
                } else {
                    onlineCollectsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.collects", params, apiCallback);
            }
        }.start();
    }

    /**
     * 获取热门搜索关键词
     */

    public void searchHotWords(final OnlineHotWordsCallback onlineHotWordsCallback) {
        // getAsJsonArray("keys") casts the member directly and gives null when it is absent. That
        // null is what the list parser then receives.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineHotWord> factory = new ModelParser<OnlineHotWord>(OnlineHotWord.class);
                    List<OnlineHotWord> hotwords = JsonUtil.parseList(rootJson.getAsJsonArray("keys"), factory);
                    onlineHotWordsCallback.onResponse(code, hotwords);
                } else {
                    onlineHotWordsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                // No parameters are needed, so an empty map is sent.
                musicManager.queryMusic("Search.hotwords", new HashMap<String, Object>(), apiCallback);
            }
        }.start();
    }

    /**
     * 歌曲搜索
     */
    @Deprecated
    public void searchSong(final String key, final int limit, final int page, final OnlineSongsCallback onlineSongsCallback) {
        // Unlike the newer overload, this deprecated form runs the found songs through
        // getSongDetail. Its callback fires only after a second request and delivers the detail
        // records.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    List<OnlineSong> songs = JsonUtil.parseList(rootJson.get("songs"), factory);
                    getSongDetail(songs, onlineSongsCallback);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("page", page);
                params.put("limit", limit);

                musicManager.queryMusic("Search.songs", params, apiCallback);
            }
        }.start();
    }

    /**
     * Songs are returned as the search parsed them, without the getSongDetail step, together with
     * the total count.
     */
    public void searchSong(final String keywords, final int pageSize, final int pageIndex, final SearchSongsCallback callback) {
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    QueryInfo queryInfo = new QueryInfo();
                    JsonElement jsonElement = rootJson.get("total_number");
                    if (jsonElement != null) {
                        queryInfo.setResultCount(jsonElement.getAsInt());
                    }
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    List<OnlineSong> songs = JsonUtil.parseList(rootJson.get("songs"), factory);
                    callback.onResponse(code, new Pair<>(queryInfo, songs));
                } else {
                    callback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", keywords);
                params.put("limit", pageSize);
                params.put("page", pageIndex);

                musicManager.queryMusic("Search.songs", params, apiCallback);
            }
        }.start();
    }

    /**
     * 排行榜歌曲
     */
    public void getRankSongs(final RankType rankType, final OnlineSongsCallback onlineSongsCallback) {
        // The rank type's id selects the chart. The songs in the reply then go through
        // getSongDetail before the callback sees them.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                    getSongDetail(songs, onlineSongsCallback);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("id", rankType.getId());
                musicManager.queryMusic("Ranking.index", params, apiCallback);
            }
        }.start();
    }

    /**
     * 电台分类及子分类
     */
    public void fetchRadioLists(final RadioCategoriesCallback onlineRadioListsCallback) {
        // Categories are delivered as parsed from the "radios" member, with the query's code. No
        // detail step follows.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineRadioCategory> factory = new ModelParser<OnlineRadioCategory>(OnlineRadioCategory.class);
                    List<OnlineRadioCategory> categories = JsonUtil.parseList(rootJson.get("radios"), factory);
                    onlineRadioListsCallback.onResponse(code, categories);
                } else {
                    onlineRadioListsCallback.onResponse(code, null);
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // height and width are both fixed at 400 on every call, and callers cannot change
                // them.
                params.put("height", 400);
                params.put("width", 400);

                musicManager.queryMusic("Radio.lists", params, apiCallback);
            }
        }).start();

    }

    /**
     * 获取子电台songs
     */
    public void fetchRadioDetail(final int source, final long radioId, final OnlineSongsCallback onlineSongsCallback) {
        // source is sent as type and radioId as id. The songs found then go through getSongDetail.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    final List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                    getSongDetail(songs, onlineSongsCallback);

                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };


        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", source);
                params.put("id", radioId);

                musicManager.queryMusic("Radio.songs", params, apiCallback);
            }
        }).start();
    }


    /**
     * 艺人详细信息
     */
    public void fetchArtistDetail(final long artistId, final OnlineArtistCallback onlineArtistCallback) {
        // The whole data object is parsed as one OnlineArtist, and there is no detail step.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineArtist> artistFactory = new ModelParser<OnlineArtist>(OnlineArtist.class);
                    OnlineArtist artist = JsonUtil.parseObject(rootJson, artistFactory);
                    onlineArtistCallback.onResponse(code, artist);
                } else {
                    onlineArtistCallback.onResponse(code, null);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("artist_id", artistId);
                musicManager.queryMusic("Artist.detail", params, apiCallback);
            }
        }).start();
    }

    /**
     * 统计艺人数据
     */
    public void fetchArtistCountInfo(final long artistId, final ArtistCountInfoCallback onlineArtistCountInfoCallback) {
        // getAsJsonObject("counts") gives null when the member is absent, and the isJsonObject
        // test guards the Gson conversion. A missing counts object and an invalid response both
        // fall through to the single null report at the end.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonElement jsonElement = rootJson.getAsJsonObject("counts");
                    if (jsonElement != null && jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // Plain Gson maps the counts object onto OnlineArtistCountInfo by field
                        // names, bypassing ModelParser. A new Gson instance is built for each
                        // response.
                        Gson gson = new Gson();
                        OnlineArtistCountInfo countInfo = gson.fromJson(jsonObject, OnlineArtistCountInfo.class);
                        onlineArtistCountInfoCallback.onResponse(code, countInfo);
                        // Returning here keeps the fall-through null report from also firing after
                        // a success.
                        return;
                    }
                }
                onlineArtistCountInfoCallback.onResponse(code, null);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("artist_id", artistId);

                musicManager.queryMusic("Artist.count", params, apiCallback);
            }
        }).start();
    }

    /**
     * 得到某个歌手的专辑列表
     */
    public void fetchAlbumsByArtistId(final long artistId, final int limit, final int page, final OnlineAlbumsCallback onlineAlbumsCallback) {
        // Albums of the artist are delivered as parsed, with no detail step. The page and limit
        // are forwarded unchanged.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.getAsJsonArray("albums");
                    ModelParser<OnlineAlbum> factory = new ModelParser<OnlineAlbum>(OnlineAlbum.class);
                    List<OnlineAlbum> albums = JsonUtil.parseList(jsonArray, factory);
                    onlineAlbumsCallback.onResponse(code, albums);
                } else {
                    onlineAlbumsCallback.onResponse(code, null);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> params = new HashMap<>();
                params.put("artist_id", artistId);
                params.put("page", page);    //传分页序号
                params.put("limit", limit);    //一页多少个专辑

                musicManager.queryMusic("Artist.albums", params, apiCallback);
            }
        }).start();
    }

    /**
     * 获取某个艺人所有的songs, 通过songs详细信息返回
     */
    public void fetchSongsByArtistId(final long artistId, final OnlineSongsCallback onlineSongsCallback) {
        // Fetches the artist's songs in one request, with no paging parameters, and passes them
        // through getSongDetail.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    final List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                    getSongDetail(songs, onlineSongsCallback);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };


        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("artist_id", artistId);

                musicManager.queryMusic("Artist.songs", params, apiCallback);
            }
        }).start();
    }

    /**
     * 按名称取单个歌曲文件
     */
    public void findSongByName(final String key, final String key2, final OnlineSongCallback onlineSongCallback) {
        // Same SongFile.SearchByName query as getLrcByName, but here the parsed song itself is
        // delivered instead of its lyric.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    OnlineSong detailSong = JsonUtil.parseObject(rootJson, factory);
                    onlineSongCallback.onResponse(code, detailSong);
                } else {
                    onlineSongCallback.onResponse(code, null);
                }
            }
        };
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("key", key);
                params.put("key2", key2);

                musicManager.queryMusic("SongFile.SearchByName", params, apiCallback);
            }
        }).start();
    }

    /**
     * 按ID取单个歌曲文件
     */
    public void findSongById(long songId, OnlineSong.Quality quality, final OnlineSongCallback onlineSongCallback) {
        // The single song record is parsed from the whole data object and delivered directly.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    OnlineSong detailSong = JsonUtil.parseObject(rootJson, factory);
                    onlineSongCallback.onResponse(code, detailSong);
                } else {
                    onlineSongCallback.onResponse(code, null);
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("song_id", songId);
                // quality.ordinal() is what goes on the wire. Reordering the constants of
                // OnlineSong.Quality therefore changes the value sent for each quality.
                params.put("quality", quality.ordinal());

                musicManager.queryMusic("SongFile.get", params, apiCallback);
            }
        }).start();
    }

    /**
     * Shorthand that requests quality L.
     */
    public void findSongById(long songId, OnlineSongCallback onlineSongCallback) {
        findSongById(songId, OnlineSong.Quality.L, onlineSongCallback);
    }

    /**
     * 批量获取歌曲详情
     */
    final void getSongDetail(final List<OnlineSong> songs, final OnlineSongsCallback onlineSongsCallback) {
        // Starts its own thread even when the caller is already a worker thread. The detail
        // request goes through queryMusicSync rather than queryMusic.
        new Thread(new Runnable() {
            public void run() {
                // No songs: there is nothing to ask details of, and the list comes back empty.
                if (songs.isEmpty()) {
                    // Code 0 is reported here without any request being made.
                    onlineSongsCallback.onResponse(0, songs);
                    return;
                }
                Map<String, Object> params = new HashMap<String, Object>();

                StringBuilder songIdsBuilder = new StringBuilder();
                for (int songIndex = 0, songCount = songs.size(); songIndex < songCount; songIndex++) {
                    OnlineSong song = songs.get(songIndex);
                    songIdsBuilder.append(song.getId()).append(",");
                }

                // Ids are joined with commas and the trailing comma dropped: ids 11 and 22 build
                // "11,22,", which becomes "11,22". The empty-list return above keeps length() - 1
                // from going negative here.
                params.put("song_id", songIdsBuilder.substring(0, songIdsBuilder.length() - 1));

                musicManager.queryMusicSync("SongDetail", params, new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (isResponseValid(code, response)) {
                            JsonObject rootJson = response.getData().getAsJsonObject();
                            // The "track" records, parsed afresh, are delivered in place of the
                            // input list. Their count and order are whatever the server returns;
                            // nothing here matches them against the ids sent.
                            JsonArray jsonArray = rootJson.get("track").getAsJsonArray();

                            ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                            List<OnlineSong> detailSongs = JsonUtil.parseList(jsonArray, factory);
                            onlineSongsCallback.onResponse(code, detailSongs);
                        } else {
                            // A failed detail request loses the first-step list too: the callback
                            // gets null with the detail request's code.
                            onlineSongsCallback.onResponse(code, null);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Shared success test for every API callback here. Only code 0 with a non-null response and
     * non-null data passes; on false, each caller forwards the code with a null result. The boxed
     * Boolean is unboxed at each if.
     */
    final Boolean isResponseValid(int code, ApiResponse response) {
        return code == 0 && response != null && response.getData() != null;
    }

    /**
     * 获取热门艺人
     */
    public void getHotArtists(final int page, final int limit, final OnlineArtistsCallback onlineArtistsCallback) {
        // Parameter order differs here: page comes before limit, the reverse of the other paged
        // methods in this class.
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("limit", limit);
                musicManager.queryMusic("Artist.hots", params, new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (isResponseValid(code, response)) {
                            JsonObject rootJson = response.getData().getAsJsonObject();
                            ModelParser<OnlineArtist> factory = new ModelParser<OnlineArtist>(OnlineArtist.class);
                            List<OnlineArtist> artists = JsonUtil.parseList(rootJson.get("artists"), factory);
                            // As in getWeekHotAlbums, success reports response.getError() instead
                            // of the query code.
                            onlineArtistsCallback.onResponse(response.getError(), artists);
                        } else {
                            onlineArtistsCallback.onResponse(code, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 获取某区域的歌手
     */
    public void getArtists(final ArtistRegion artistRegion, final OnlineArtistsCallback onlineArtistsCallback) {
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // The region's id is the only parameter. The artists are delivered as parsed, with
                // the response's error value as the code.
                params.put("region", artistRegion.getRegionId());
                musicManager.queryMusic("Artist.chartlets", params, new ApiCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(int code, ApiResponse response) {
                        if (isResponseValid(code, response)) {
                            JsonObject rootJson = response.getData().getAsJsonObject();
                            ModelParser<OnlineArtist> factory = new ModelParser<OnlineArtist>(OnlineArtist.class);
                            List<OnlineArtist> artists = JsonUtil.parseList(rootJson.get("artists"), factory);
                            onlineArtistsCallback.onResponse(response.getError(), artists);
                        } else {
                            onlineArtistsCallback.onResponse(code, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 歌单详细内容
     */
    public void getCollectDetail(final long collect_id, final OnlineSongsCallback onlineSongsCallback) {

        // The collect's "songs" array feeds getSongDetail, so the callback receives detail records
        // after a second request.
        ApiCallbacks.ResponseCallback apiCallback = new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                if (isResponseValid(code, response)) {
                    JsonObject rootJson = response.getData().getAsJsonObject();
                    JsonArray jsonArray = rootJson.get("songs").getAsJsonArray();
                    ModelParser<OnlineSong> factory = new ModelParser<OnlineSong>(OnlineSong.class);
                    List<OnlineSong> songs = JsonUtil.parseList(jsonArray, factory);
                    getSongDetail(songs, onlineSongsCallback);
                } else {
                    onlineSongsCallback.onResponse(code, null);
                }
            }
        };


        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("collect_id", collect_id);

                musicManager.queryMusic("Collects.index", params, apiCallback);
            }
        }.start();
    }

    /**
     * 读取文件ID3 V2 APIC信息
     */
    public Bitmap readAPIC(String apicImagePath, BitmapFactory.Options bitmapOptions) {
        Bitmap bitmap = null;

        // Runs on the caller's thread and does file I/O. It returns null when the file is missing,
        // otherwise whatever TagReader.readAPIC returns.
        if (new File(apicImagePath).exists()) {
            bitmap = com.selvanix.audio.TagReader.readAPIC(apicImagePath, bitmapOptions);
        } else {
            Log.e(TAG, "readAPIC, file not exists");
        }

        return bitmap;
    }

    /**
     * 读取文件ID3 V1/V2 标签
     */
    public Map<String, String> readFileTags(String audioFilePath) {
        Map<String, String> tags = null;

        // Runs on the caller's thread. It returns null when the file is missing, otherwise the map
        // TagReader.readFileTags builds.
        if (new File(audioFilePath).exists()) {
            tags = com.selvanix.audio.TagReader.readFileTags(audioFilePath);
        } else {
            Log.e(TAG, "readFileTags, file not exists");
        }

        return tags;
    }

}
