/*
 * Base PagerAdapter that uses each page View as its own key: instantiateItem builds the view
 * through createPage, adds it and returns it, isViewFromObject compares by identity, and
 * destroyItem calls the destroyPage hook before removing the view. Subclasses still supply
 * getCount.
 */
package obvelor.com.mangaauto.ui.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class PageAdapter2 extends PagerAdapter {


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        destroyPage(container, position, view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPage(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected abstract View createPage(ViewGroup container, int position);

    protected void destroyPage(ViewGroup container, int position, View view) {}
}
