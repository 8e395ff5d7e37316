package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;

/**
 * Layout and behaviour of the gallery, as given to the init function: the frame of the grids on
 * the screen, the tile size and spacing, and the checkbox bitmaps.
 */
public class GalleryDisplayConfig {
	/** Size of the screen, used for the gallery's layout parameters. */
	public int screenWidth;
	public int screenHeight;
	/** Frame of the selection grid; the album grid is inset from it by offsetX and offsetY. */
	public int x;
	public int y;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	/** Padding around the grids' contents. */
	public int margin;
	/**
	 * Tile size, number of tiles per row and the spacing between tiles.
	 */
	public int thumbSize;
	public int imagesPerRow;
	public int imagesSpacing;
	/** Colour drawn behind a tile until its thumbnail shows. */
	public int thumbnailBackground;
	/** 0: one selection list; other modes keep a pending list, and mode 1 selects on tap. */
	public int selectionMode;
	/** When set, tiles have no checkbox and the checkbox bitmaps are not needed. */
	public boolean disableSelection;
	/**
	 * Drawn on a tile's checkbox when it is not selected and when it is. Both are unused when
	 * disableSelection is set.
	 */
	public Bitmap bmpCheckboxNormal;
	public Bitmap bmpCheckboxSelected;
}
