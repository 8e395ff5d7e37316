/*
 * Stacks an album grid and a selection grid in one view and shows one grid at a time. Adapter
 * refreshes are deferred: refreshGrid notifies a grid's adapter only when both the view and that
 * grid are visible. Otherwise the matching pending flag is set and replayed when the grid is shown
 * or the view becomes visible. Both grids are expected to carry a GalleryImagesAdapter, because
 * refreshGrid casts to that type.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class GalleryView extends ViewGroup {
	
	private GridView _albumGrid;
	private GridView _selectionsGrid;
	private GalleryDisplayConfig _config;
	private boolean _isPendingAlbumUpdate;
	private boolean _isPendingSelectedUpdate;
	/**
	 * Set when the view becomes visible while the selection grid is hidden, so the next
	 * showSelectionGrid rebuilds that grid before showing it.
	 */
	private boolean _forceSelectionUpdate;

	public GridView getAlbumGrid(){
		return this._albumGrid;
	}


	public GridView getSelectionGrid(){
		return this._selectionsGrid;
	}

	public GalleryView(Context context, GalleryDisplayConfig config) {
		super(context);
    	this._config = config;
    	this._isPendingAlbumUpdate = false;
    	this._isPendingSelectedUpdate = false;
    	
    	this._albumGrid = new GridView(context);
    	this._albumGrid.setVisibility(View.VISIBLE);
        this._albumGrid.setNumColumns(this._config.imagesPerRow);
        this._albumGrid.setColumnWidth(this._config.thumbSize);
        this._albumGrid.setHorizontalSpacing(this._config.imagesSpacing);
        this._albumGrid.setVerticalSpacing(this._config.imagesSpacing);
        this._albumGrid.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        this._albumGrid.setPadding(this._config.margin, this._config.margin, this._config.margin, this._config.margin);
        this._albumGrid.setClipToPadding(false);

        this._selectionsGrid = new GridView(context);
        this._selectionsGrid.setVisibility(INVISIBLE);
        this._selectionsGrid.setNumColumns(this._config.imagesPerRow);
        this._selectionsGrid.setColumnWidth(this._config.thumbSize);
        this._selectionsGrid.setHorizontalSpacing(this._config.imagesSpacing);
        this._selectionsGrid.setVerticalSpacing(this._config.imagesSpacing);
        this._selectionsGrid.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        // The extra offsetX/2 on each side gives the full-width selection grid the same content
        // width as the album grid, which is offsetX narrower. With width 400, offsetX 20 and
        // margin 8, both leave 364 pixels.
        this._selectionsGrid.setPadding(this._config.margin + this._config.offsetX/ 2, this._config.margin, this._config.margin+ this._config.offsetX/ 2, this._config.margin);
        this._selectionsGrid.setClipToPadding(false);

        // The album grid is offsetX and offsetY smaller than the selection grid, matching the area
        // onLayout gives it.
        addView(this._albumGrid, new MarginLayoutParams(this._config.width - this._config.offsetX, this._config.height - this._config.offsetY));
        addView(this._selectionsGrid, new MarginLayoutParams(this._config.width, this._config.height));

    }


    public GalleryView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(this._albumGrid, widthMeasureSpec, heightMeasureSpec);
        measureChild(this._selectionsGrid, widthMeasureSpec, heightMeasureSpec);
        // Spans from the view's origin to the grids' far corner, so with x 10 and width 300 the
        // view is 310 wide.
        setMeasuredDimension(this._config.width + this._config.x, this._config.height + this._config.y);
    }
    
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The album grid starts offsetX and offsetY further in, but shares the selection grid's
        // bottom-right corner.
        this._albumGrid.layout(this._config.x + this._config.offsetX, this._config.y + this._config.offsetY, this._config.width + this._config.x, this._config.height + this._config.y);
        this._selectionsGrid.layout(this._config.x, this._config.y, this._config.width + this._config.x, this._config.height + this._config.y);
    }

	public boolean showSelectionGrid() {
		// Returns false when the selection grid is already visible or gone, leaving both grids
		// unchanged.
		if(_selectionsGrid.getVisibility() != INVISIBLE) return false;
		// Runs while the selection grid is still invisible, so it only sets the pending flag,
		// which the forced refresh below then applies.
		if(this._forceSelectionUpdate) invalidateSelectionGrid();
		_selectionsGrid.setVisibility(VISIBLE);
		_albumGrid.setVisibility(INVISIBLE);
		if(this._isPendingSelectedUpdate) {
			// Forced, since the view itself may be hidden; a successful refresh clears the flag.
			this._isPendingSelectedUpdate = !refreshGrid(_selectionsGrid, true);
		}
		return true;
	}

	public boolean hideSelectionGrid() {
		if(_selectionsGrid.getVisibility() != VISIBLE) return false;
		_selectionsGrid.setVisibility(INVISIBLE);
		_albumGrid.setVisibility(VISIBLE);
		if(this._isPendingAlbumUpdate) {
			// Same forced replay for the album grid, which may have missed refreshes while the
			// selection grid covered it.
			this._isPendingAlbumUpdate = !refreshGrid(_albumGrid, true);
		}
		return true;
	}

	public void invalidateAlbumGrid() {
		this._isPendingAlbumUpdate = !refreshGrid(this._albumGrid, false);
	}

	public void invalidateSelectionGrid() {
		this._forceSelectionUpdate = false;
		this._isPendingSelectedUpdate = !refreshGrid(this._selectionsGrid, false);
	}

	private boolean refreshGrid(GridView grid, boolean forceUpdate) {
		 // Unless forced, a hidden view or grid skips the adapter call and returns false, which
		 // callers store as a pending update.
		 if (!forceUpdate && (this.getVisibility() != View.VISIBLE || grid.getVisibility() != View.VISIBLE)) return false;
		 ((GalleryImagesAdapter) grid.getAdapter()).notifyDataSetChanged();
		 return true;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the view only records the state; refreshes are replayed only when it becomes
		// visible again.
		if(visibility != VISIBLE) return;
		this._forceSelectionUpdate = this._selectionsGrid.getVisibility() == View.INVISIBLE;
		if(this._isPendingAlbumUpdate) {
			this._isPendingAlbumUpdate = !refreshGrid(this._albumGrid, false);
		}
		if(this._isPendingSelectedUpdate) {
			this._isPendingSelectedUpdate = !refreshGrid(this._selectionsGrid, false);
		}
	}


}
