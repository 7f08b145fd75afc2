package oms.ods.itune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered songs plus the iTunes name and ids. Fields start as empty strings, so print and getName
 * never see null unless null is set.
 */
public class Playlist {
    private List<Song> playlist;

    private String name;

    private String playlistID;

    private String playlistPersistentID;

    public Playlist() {
        playlist = new ArrayList<Song>();
        name = "";
        playlistID = "";
        playlistPersistentID = "";
    }

    /**
     * @return the name of the playlist
     */
    public String getName() {
        return name;
    }
    
    /**
     * Matches by track id, not by object. trackid must not be null because it is unboxed.
     */
    public boolean isContained(Integer trackid) {

        Iterator<Song> itr = playlist.iterator();
        while (itr.hasNext()) {
            Song song = itr.next();
            if (song.getTrackID() == trackid.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param name the name of the playlist to be set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the playlist
     */
    public List<Song> getPlaylist() {
        // Returns the internal list itself, so changes to it change this playlist.
        return playlist;
    }

    /**
     * @param playlist the playlist to set
     */
    public void setPlaylist(List<Song> playlist) {
        // The given list becomes the backing list, and later addSong calls modify it.
        this.playlist = playlist;
    }

    /**
     * @param playlistID the playlistID to set
     */
    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    /**
     * @param playlistPersistentID the playlistPersistentID to set
     */
    public void setPlaylistPersistentID(String playlistPersistentID) {
        this.playlistPersistentID = playlistPersistentID;
    }

    /**
     * Add song to playlist
     * 
     * @param song the song example to be added to the playlist
     */
    public void addSong(Song song) {
        // Duplicates are allowed. Callers that need distinct tracks deduplicate by track id.
        playlist.add(song);
    }

    /**
     * delete song from playlist
     * 
     * @param song the playlist example to be removed to the playlist
     */
    public void deleteSong(Song song) {
        if (playlist.contains(song)) {
            // Removes only the first element equal to song.
            playlist.remove(song);
        }
    }

    /**
     * get song at index in playlist
     * 
     * @param index the index of the song in the playlist
     */
    public Song getSongAt(int index) {
        // An out-of-range index returns null instead of throwing.
        Song result = null;
        if (index >= 0 && index < playlist.size()) {
            result = playlist.get(index);
        }
        return result;
    }

    /**
     * the size of playlist
     * 
     * @return
     */
    public int size() {
        return playlist.size();
    }

    /**
     * clear playlist songs
     */
    public void clear() {
        playlist.clear();
    }

    /**
     * print out the playlist information
     */
    public void print() {
        System.out
                .println("=========================Playlist=======================================");
        System.out.println("Name: " + name);
        System.out.println("Playlist ID: " + playlistID);
        System.out.println("Playlist Persistent ID: " + playlistPersistentID);
        System.out.println("Songs: ");
        Iterator<Song> itr = playlist.iterator();
        while (itr.hasNext()) {
            Song song = itr.next();
            song.print();
        }
        System.out
                .println("========================================================================\n");
    }
}
