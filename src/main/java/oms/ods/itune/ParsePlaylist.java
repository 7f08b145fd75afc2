/*
 * Locates the iTunes library XML among four candidate folders and reads it into Song and Playlist
 * objects with a validating DOM parser whose DTD comes from MyDTDEntityResolver. start walks every
 * "key" element in document order: a "Location" key marks its parent dict as a track, and a
 * "Playlist ID" key marks it as a playlist. Tracks that exist on disk go into the master list in
 * the playlist field, and each playlist is filled by looking up its track ids in that master list,
 * so only found tracks are kept. A playlist left with no songs is dropped. Cancelling, a parse
 * failure or a null entry result calls cleanData, which sets the lists to null, so getLists then
 * returns null.
 */
package oms.ods.itune;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;

import sun.awt.shell.ShellFolder;

public class ParsePlaylist {

    private String xmlPath;

    private File file;

    private boolean isExist;
    
    /**
     * Relative tail joined under each candidate folder: the iTunes folder and its library XML
     * file.
     */
    private final String ITUNE = "iTunes" + File.separator
            + "iTunes Music Library.xml";

    private final String MY_MUSIC = "My Music";
    private final String MUSIC = "Music";

    /**
     * Volatile because cancelParse is meant to be called from another thread while start is
     * running; each loop checks it once per node.
     */
    private volatile boolean cancelFlag = false;

    /**
     * The iTunes file whole audio files' size(byte)
     */
    private long fileSize;

    private Playlist playlist;

    /**
     * Playlists with at least one song found on disk, in document order; this is what getLists
     * returns.
     */
    private List<Playlist> plists;


    private static  ParsePlaylist instance = null;

    public ParsePlaylist() {
        initData();
    }

    public void cancelParse() {
        cancelFlag = true;
    }

    /**
     * Called by both the constructor and start, so every parse begins with fresh, empty lists and
     * a cleared cancel flag.
     */
    private void initData() {
        cleanData();
        File doc = (File) ShellFolder.get("fileChooserDefaultFolder");
        String[] docPath = new String[4];
        docPath[0] = System.getProperty("user.home") + File.separator
                + "My Documents";
        docPath[1] = docPath[0];
        // The first two candidates are "My Music" and "Music" under the home folder's "My
        // Documents"; the last two use the same names under the file chooser's default folder from
        // ShellFolder.
        docPath[0] += File.separator + MY_MUSIC + File.separator + ITUNE;
        docPath[1] += File.separator + MUSIC + File.separator + ITUNE;
        docPath[2] = doc.getAbsoluteFile() + File.separator + MY_MUSIC
                + File.separator + ITUNE;
        docPath[3] = doc.getAbsolutePath() + File.separator + MUSIC
                + File.separator + ITUNE;
        int index;
        // The first candidate that exists wins; when none does, the first candidate is kept
        // anyway, so isXMLFileExist reports false and length() gives 0.
        for (index = 0; index < docPath.length; index++) {
            if (new File(docPath[index]).exists()) {
                break;
            }
        }
        if (index < docPath.length) {
            xmlPath = docPath[index];
        } else {
            xmlPath = docPath[0];
        }
        file = new File(xmlPath);
        fileSize = file.length();
        isExist = file.exists();
        
        playlist = new Playlist();
        plists = new ArrayList<Playlist>();

        cancelFlag = false;
    }

    /**
     * Clears and nulls both lists, so getLists returns null after a cancel or failure rather than
     * a partial result.
     */
    private void cleanData() {
        if (null != playlist) {
            playlist.clear();
            playlist = null;
        }

        if (null != plists) {
            plists.clear();
            plists = null;
        }

        cancelFlag = false;
    }

    /**
     * Checks the disk again on each call instead of using the isExist value cached by initData.
     */
    public boolean isXMLFileExist() {

        return new File(xmlPath).exists();
    }

    public long xmlFileSize() {

        return fileSize;
    }

    public List<Playlist> getLists() {
        return plists;
    }

    public void start() {
        initData();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                .newInstance();
        Document doc = null;

        try {
            // Validation is turned on because the parser only drops whitespace between elements
            // when it validates against a DTD, and the key readers below depend on a key's next
            // sibling being its value element.
            builderFactory.setValidating(true);
            builderFactory.setIgnoringComments(true);
            builderFactory.setIgnoringElementContentWhitespace(true);

            DocumentBuilder db = builderFactory.newDocumentBuilder();
            // resolve the DTD from the local playlist.dtd file
            EntityResolver resolver = new MyDTDEntityResolver();

            db.setEntityResolver(resolver);
            doc = db.parse(file);
        } catch (Exception ex) { // SAXException, ParserConfigurationException,
            // IOException
            cleanData();
            return;
        }

        // A flat list of every key element in the document; tracks are gathered before playlists
        // only because the track dicts come first in the file.
        NodeList children = doc.getElementsByTagName("key");

        for (int i = 0; i < children.getLength(); i++) {
            // The flag is reset here as well as in cleanData, so a later start can run again.
            if (cancelFlag) {
                cancelFlag = false;
                cleanData();
                return;
            }

            Node node = children.item(i);
            // Each key's first child is its text node, and its parent is the dict that holds it,
            // so the whole dict is handed to the parser.
            if (node.getFirstChild().getNodeValue().equals("Location")) {
                try {
                    Song song = parseSongInfo(node.getParentNode());

                    if (null != song) {
                        // Songs whose file is missing are skipped, so playlists that refer to them
                        // lose those entries later.
                        if (!song.isExist()) {
                            // song not exists
                        } else { // exists
                            playlist.addSong(song);
                        }
                    } else {
                        cleanData();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            } else if (node.getFirstChild().getNodeValue().equals(
                    "Playlist ID")) {
                try {
                    Playlist pl = parsePlaylistInfo(node.getParentNode());
                    if (null != pl) {
                        if (pl.size() > 0) {
                            plists.add(pl);
                        }
                    } else {
                        cleanData();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        } // END... for
    }

    /**
     * Parse song detail information
     * <ul>
     * <li>Track ID</li>
     * <li>Name</li>
     * <li>Kind</li>
     * <li>Size</li>
     * <li>Total Time</li>
     * <li>Date Modified</li>
     * <li>Date Added</li>
     * <li>Bit Rate</li>
     * <li>Sample Rate</li>
     * <li>Album Rating</li>
     * <li>Rating</li>
     * <li>Persistent ID</li>
     * <li>Location</li>
     * <li>Artist</li>
     * <li>Album</li>
     * </ul>
     * 
     * @param songNode
     * @return song
     * @throws Exception
     */
    private Song parseSongInfo(Node songNode) throws Exception {
        // Each key's value is read from its next sibling's first child; a key with no value text
        // would throw, which start catches.
        NodeList songInfo = songNode.getChildNodes();
        Song song = new Song();
        for (int i = 0; i < songInfo.getLength(); i++) {
            if (cancelFlag) {
                return null;
            }

            Node key = songInfo.item(i);

            if (key.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (!key.getNodeName().equals("key")) {
                continue;
            }

            // Number fields go through Integer.parseInt or Long.parseLong, so non-numeric text
            // throws and ends the walk in start.
            if (key.getFirstChild().getNodeValue().equals("Track ID")) {
                song.setTrackID(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals("Name")) {
                song.setName(key.getNextSibling().getFirstChild().getNodeValue());
            } else if (key.getFirstChild().getNodeValue().equals("Kind")) {
                song
                        .setKind(key.getNextSibling().getFirstChild()
                        .getNodeValue());
            } else if (key.getFirstChild().getNodeValue().equals("Size")) {
                song.setSize(Long.parseLong(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals("Total Time")) {
                song.setTotalTime(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals(
                    "Date Modified")) {
                long time = getTime(key.getNextSibling().getFirstChild()
                        .getNodeValue());
                song.setModifiedDate(time);
            } else if (key.getFirstChild().getNodeValue().equals("Date Added")) {
                long time = getTime(key.getNextSibling().getFirstChild()
                        .getNodeValue());

                song.setAddedDate(time);
            } else if (key.getFirstChild().getNodeValue().equals("Bit Rate")) {
                song.setBitRate(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals("Sample Rate")) {
                song.setSampleRate(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals("Album Rating")) {
                song.setAlbumRating(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals("Rating")) {
                song.setRating(Integer.parseInt(key.getNextSibling()
                        .getFirstChild().getNodeValue()));
            } else if (key.getFirstChild().getNodeValue().equals(
                    "Persistent ID")) {
                song.setPersistentID(key.getNextSibling().getFirstChild()
                        .getNodeValue());
            } else if (key.getFirstChild().getNodeValue().equals("Location")) {
                String path = URLDecoder.decode(key.getNextSibling()
                        .getFirstChild().getNodeValue().replace("+", "%2B"), "UTF-8");
                path = path.replaceFirst("file://localhost/", "");
                // A trailing slash is trimmed so that the file-name split below gets the last real
                // path segment.
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }

                song.setPath(path);
                File f = new File(path);
                // The exists flag decides in start whether the song joins the master list.
                song.setExist(f.exists());
                String[] paths = path.split("/");
                song.setFilename(paths[paths.length - 1]);
            } else if (key.getFirstChild().getNodeValue().equals("Artist")) {
                song.setArtist(key.getNextSibling().getFirstChild()
                        .getNodeValue());
            } else if (key.getFirstChild().getNodeValue().equals("Album")) {
                song.setAlbum(key.getNextSibling().getFirstChild()
                        .getNodeValue());
            }
        }

        return song;
    }

    /**
     * Parse playlist detail information
     * 
     * @param playlistNode
     * @return the parsed playlist
     * @throws Exception
     */
    private Playlist parsePlaylistInfo(Node playlistNode) throws Exception {
        // Create a new playlist
        Playlist pl = new Playlist();
        NodeList playlistInfo = playlistNode.getChildNodes();

        for (int i = 0; i < playlistInfo.getLength(); i++) {
            if (cancelFlag) {
                return null;
            }

            Node key = playlistInfo.item(i);

            if (key.getNodeType() == Node.ELEMENT_NODE
                    && key.getNodeName().equals("key")) {
                // Apostrophes become spaces, so "Rock 'n' Roll" is stored as "Rock  n  Roll".
                if (key.getFirstChild().getNodeValue().equals("Name")) {
                    pl.setName(key.getNextSibling().getFirstChild()
                            .getNodeValue().replaceAll("'", " "));
                } else if (key.getFirstChild().getNodeValue().equals(
                        "Playlist ID")) {
                    pl.setPlaylistID(key.getNextSibling().getFirstChild()
                            .getNodeValue());
                } else if (key.getFirstChild().getNodeValue().equals(
                        "Playlist Persistent ID")) {
                    pl.setPlaylistPersistentID(key.getNextSibling()
                            .getFirstChild().getNodeValue());
                }
            } else if (key.getNodeName().equals("array")) {
                parsePlaylistSongs(key, pl);
            }
        }
        return pl;
    }

    /**
     * Parse playlist song information
     * 
     * @param plistSongsNode
     * @param pl
     * @throws Exception
     */
    private void parsePlaylistSongs(Node plistSongsNode, Playlist pl)
            throws Exception {
        NodeList songsInfo = plistSongsNode.getChildNodes();
        int songCount = 0;
        Node songID = null;
        for (int j = 0; j < songsInfo.getLength(); j++) {
            Node dictKey = songsInfo.item(j);
            if ((dictKey instanceof Element)
                    && dictKey.getNodeName().equals("dict")) {
                // skip #text, stop at dict
                songID = dictKey.getFirstChild().getNextSibling()
                        .getFirstChild();
                int trackID = Integer.parseInt(songID.getNodeValue());
                // Looks the id up in the master list built so far; ids of tracks skipped as
                // missing return null and are left out of the playlist.
                Song sg = findSongByTrackID(trackID, playlist);
                if (null != sg) {
                    pl.addSong(sg);
                    songCount++;
                }
            }

        }
    }

    /**
     * Find a song who has the trackID value
     * 
     * @param trackID
     * @param pl
     * @return
     */
    private Song findSongByTrackID(int trackID, Playlist pl) {
        // Linear scan of the master list, so each playlist entry costs one pass over all found
        // songs; returns null when no song has the id.
        for (int i = 0; i < pl.size(); i++) {
            Song song = pl.getSongAt(i);
            if (song.getTrackID() == trackID) {
                return song;
            }
        }
        return null;
    }

    /**
     * Get the date value
     * 
     * @param time
     * @return
     * @throws Exception
     */
    private long getTime(String time) throws Exception {
        // 'T' and 'Z' are literal, so the zone is set to UTC explicitly. A mismatch makes
        // parse return null and getTime throw.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        ParsePosition pos = new ParsePosition(0);
        return df.parse(time, pos).getTime();
    }
}
