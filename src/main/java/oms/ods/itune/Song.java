/*
 * Holds the details of one track as plain fields set through setters; only some have getters, and
 * print writes a one-line summary of seven of them to standard output.
 */
package oms.ods.itune;

/**
 * A track of the media library XML (one entry of its "Tracks" dictionary).
 */
public class Song {
    /**
     * No constructor sets anything, so every numeric field starts at 0, exist starts false and
     * every string starts null until its setter is called.
     */
    private int trackID;
    private String name;
    private String kind;
    private long size;
    private int totalTime;
    private long modifiedDate;
    private long addedDate;
    private int bitRate;
    private int sampleRate;
    private int albumRating;
    private int rating;
    private String persistentID;
    /**
     * Path and exist are set separately: exist reports only what the last setExist call stored,
     * and setPath does not change it.
     */
    private String path;
    private boolean exist;
    private String filename;
    private String artist;
    private String album;

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setAlbumRating(int albumRating) {
        this.albumRating = albumRating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setPersistentID(String persistentID) {
        this.persistentID = persistentID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Built by string concatenation, so a field never set prints as null or 0, for example "Track
     * ID: 0, Name: null, ..." for a new Song; kind, times, rates, ratings, persistent id and file
     * name are not part of the line.
     */
    public void print() {
        System.out.println("Track ID: " + trackID + ", Name: " + name + ", Artist: " + artist
                + ", Album: " + album + ", Size: " + size + ", Path: " + path + ", Exist: " + exist);
    }
}
