/*
 * Shows one gallery image as a square tile, with an optional checkbox bitmap in the top-right
 * corner showing the image's selection state. update binds the tile to an image and registers it
 * for display in either the album or the selection context. It then either shows a cached
 * thumbnail at once or listens for one, which onThumbnailAvailable delivers. The config supplies
 * the size, the bitmaps and the selection settings.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class GalleryTile extends ViewGroup implements GalleryImage.GalleryImageListener {

	public ImageView imageView;
	public ImageView checkBox;

	private GalleryDisplayConfig _config;
	private boolean _hasThumbnail;
	private GalleryImage _image;
	private boolean _useInSelection;

	public GalleryTile(Context context, GalleryDisplayConfig config) {
		super(context);
		this._config = config;
		this.imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new ViewGroup.LayoutParams(this._config.thumbSize, this._config.thumbSize));
		setBackgroundColor(this._config.thumbnailBackground);
        // With selection disabled no checkbox view is created, so each later checkbox access
        // checks the same flag first.
        if(this._config.disableSelection) return;
        this.checkBox = new ImageView(context);
        checkBox.setScaleType(ImageView.ScaleType.CENTER);
        addView(this.checkBox, new ViewGroup.LayoutParams(this._config.bmpCheckboxNormal.getWidth(), this._config.bmpCheckboxNormal.getHeight()));
	}


    public GalleryTile(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public GalleryTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void update(GalleryImage image, boolean useInSelection) {
    	if(_image != null) {
    		// Rebinding the same image in the same mode keeps the current thumbnail. It
    		// re-registers the display, then either requests a missing thumbnail or refreshes the
    		// checkbox state.
    		if(_image == image && _useInSelection == useInSelection) {    			
    			_image.prepareForDisplay(this, _useInSelection);
    			if(!_hasThumbnail) {
	    			_image.addListener(this);
	    			_image.loadThumbnail();
    			} else if(!_config.disableSelection) {

                    if (this._config.selectionMode != 1)
                    this.checkBox.setImageBitmap(_image.isSelected() ? this._config.bmpCheckboxSelected : this._config.bmpCheckboxNormal);
                    else
                    this.checkBox.setVisibility(INVISIBLE);
                }
    			return;
    		}
			// The previous image is released before the tile is reused, so it stops calling back
			// here and its display registration is dropped.
			_image.removeListener(this);
			_image.releaseFromDisplay(this, _useInSelection);
    	}
		_image = image;
		_useInSelection = useInSelection;
    	_hasThumbnail = false;
    	// The tile stays blank until a thumbnail arrives, so a reused tile does not show its old
    	// image.
    	imageView.setVisibility(View.INVISIBLE);
		imageView.setImageBitmap(null);
        if(!this._config.disableSelection) this.checkBox.setVisibility(View.INVISIBLE);
		if(_image != null) {
			_image.prepareForDisplay(this, _useInSelection);
			Bitmap cachedThumbnail = _image.getCachedThumbnail();
	    	if(cachedThumbnail != null) {
	    		setThumbnail(cachedThumbnail, false);
	    	}	else {
	    		_image.addListener(this);
				_image.loadThumbnail();
	    	}
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(_config.thumbSize, _config.thumbSize);
    }
    
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {        
    	imageView.layout(0, 0, _config.thumbSize, _config.thumbSize);
        if(_config.disableSelection) return;
		// Pins the checkbox to the top-right corner: with thumbSize 200 and a 40x40 checkbox, it
		// spans from 160,0 to 200,40.
		checkBox.layout(_config.thumbSize - _config.bmpCheckboxNormal.getWidth(), 0, _config.thumbSize, _config.bmpCheckboxNormal.getHeight());
    }
	
	private void setThumbnail(Bitmap bitmap, boolean animate) {
		if(bitmap == null) return;
		_hasThumbnail = true;
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bitmap);
		if(animate) {
			// Fades from 20% opacity to full over 200 ms, played once.
			AlphaAnimation fadeAnimation = new AlphaAnimation(0.2f, 1);
			fadeAnimation.setDuration(200);
			fadeAnimation.setInterpolator(new DecelerateInterpolator());	
			fadeAnimation.setRepeatCount(0);		
			imageView.startAnimation(fadeAnimation);
		}
        if(_config.disableSelection) return;
        if (this._config.selectionMode == 1) return;
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setImageBitmap(_image.isSelected() ? _config.bmpCheckboxSelected : _config.bmpCheckboxNormal);
	}


	@Override
	public void onThumbnailAvailable(GalleryImage image, Bitmap bitmap, boolean animate) {
		// The listener is removed before the identity check, so an image the tile no longer shows
		// stops notifying it. Only the bound image's bitmap is displayed.
		image.removeListener(this);
		if(image == _image) {
			setThumbnail(bitmap, animate);
		}
	}
}
