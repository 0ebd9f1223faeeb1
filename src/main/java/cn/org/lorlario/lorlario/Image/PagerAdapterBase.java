package cn.org.lorlario.lorlario.Image;

import android.os.Parcelable;
import android.view.View;

/**
 * Supplies the pages of a {@link ViewPager}. instantiateItem adds the page to the container and
 * returns a key object; isViewFromObject tells which child view belongs to a key.
 */
public abstract class PagerAdapterBase {

    public abstract int getCount();

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called before the pager adds or removes pages. */
    public void startUpdate(View container) {
    }

    /** Called after the pager added or removed pages. */
    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
