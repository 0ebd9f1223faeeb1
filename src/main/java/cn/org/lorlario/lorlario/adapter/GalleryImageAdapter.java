/*
 * Feeds a Gallery with CustomGalleryImage views, one per file name. Loaded bitmaps are kept in a
 * map of weak references keyed by file name, so a bitmap is reused while it is still reachable and
 * loaded again once it has been collected. getView either loads through the image view or paints
 * from the map, and may record the view as selectedImage. getItem returns selectedImage for any
 * position. recycleBitmaps frees the bitmaps still held in the map.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import cn.org.lorlario.lorlario.view.CustomGalleryImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提供轮播图片列表的图片
 * 
 * 
 */
public class GalleryImageAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<String> fileNames = new ArrayList<String>();
	/**
	 * An entry whose weak referent has been collected counts as a miss, the same as a missing key.
	 */
	private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	private CustomGalleryImage selectedImage;

	public GalleryImageAdapter(List<String> fileNames, Context context) {		
		this.context = context;
		// Copies the list, so later changes to the caller's list do not reach this adapter;
		// setFileNames keeps the list it is given.
		this.fileNames = new ArrayList<String>(fileNames);
	}
	
	@Override
	public int getCount() {
		return this.fileNames.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.selectedImage;
	}
	public void setFileNames(List<String> fileNames){
		this.fileNames = fileNames;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomGalleryImage image;
		if(convertView == null) {
			// display for the first time.
			image = new CustomGalleryImage(context);
			// -1 is MATCH_PARENT, so the image fills the gallery in both directions.
			image.setLayoutParams(new Gallery.LayoutParams(-1, -1));
			image.setLoadType(0);
		} else {
			// display again: reuse convertView
			image = (CustomGalleryImage) convertView;
		}
		
		String fileName = fileNames.get(position);
		image.setPosition(position);
		image.setFileName(fileName);
		// check the image cache
		if (bitmapCache.get(fileName) == null || bitmapCache.get(fileName).get()==null) {
			
			int loadResult = image.loadImage();	
			// Only a load result of 69 stores the bitmap; any other result leaves no entry, so the
			// next bind tries to load again.
			if (loadResult == 69) {
				// caching the loaded bitmap
				bitmapCache.put(fileName, new WeakReference<Bitmap>(image.getImageBitmap()));
			}
		} else {
			// if the image is already in the cache, display it directly.
			image.setImageType(69);
			// The cached path sets the same 69 value that the load path checks for before it
			// caches.
			image.setImageBitmap(bitmapCache.get(fileName).get());
		}
		// The condition holds when the position equals the parent's current child count; for
		// example, with 3 children it matches position 3.
		if (position == parent.getChildCount()) {
			this.selectedImage = image;
		}
		return image;
		
	}
	
	public void recycleBitmaps() {
		try {
			HashMap<String, WeakReference<Bitmap>> tmpBitmapCache = this.bitmapCache;
			if (tmpBitmapCache != null) {
				List<String> tmpFileNames = this.fileNames;
				for (int i = this.bitmapCache.size()-1; i >= 0; --i) {
					WeakReference<Bitmap> weR = tmpBitmapCache.get(tmpFileNames.get(i));
					if (weR != null) {
						Bitmap bm = weR.get();
						if (bm != null) {
							// Recycling frees the bitmap's pixel memory; entries whose reference
							// has already been cleared are skipped.
							bm.recycle();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the sweep is printed and swallowed, so the method never throws.
			e.printStackTrace();
		}

	}
	
}
