package au.dorderix.mobile.ane.imageassistant.store;

/**
 * Class used to represent an album from the media store.
 */
public class Album {

    /**
     * Album id (bucket id)
     */
    public String id;

    /**
     * Album name (bucket display name)
     */
    public String name;

    /**
     * Number of photos in the album.
     */
    public int count;

}
