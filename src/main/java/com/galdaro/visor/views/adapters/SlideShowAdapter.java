/*
 * Supplies ViewPager pages for a list of slides. Each page is a GalleryView, except that position
 * 0 becomes a KenBurnsView cycling through every slide's path when the Ken Burns flag is set. In
 * loop mode the page count becomes Integer.MAX_VALUE and positions wrap back onto the slides with
 * a modulo. The created KenBurnsView is kept through a SoftReference so that startKenburns and
 * restartKenburns can reach it while it is still in memory, and destroyItem stops it before
 * removing it.
 */
package com.galdaro.visor.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.views.GalleryView;
import com.galdaro.visor.views.KenBurnsView;
import com.galdaro.visor.xml.objects.Slide;

import java.lang.ref.SoftReference;
import java.util.List;

public class SlideShowAdapter extends PagerAdapter {

    private List<Slide> mSlides;
    /**
     * Captured once at construction and used for the page count, the loop modulo and the size of
     * the path array, so later changes to the list do not change it.
     */
    private final int mSlidesCount;
    private Boolean mLoop;
    private boolean mIsEmbbed;
    /**
     * Soft reference, so the view may be reclaimed; start and restart then do nothing.
     */
    private SoftReference<KenBurnsView> mKenburnsView ; //Referencia al kburns view en cache

    private boolean mKenburns;


    public SlideShowAdapter(final List<Slide> slides, final boolean loop, final boolean isEmbbed, final boolean kenburns) {
        mSlides = slides;
        mIsEmbbed = isEmbbed;
        mSlidesCount = mSlides.size();
        mLoop = loop;
        mKenburns = kenburns;
    }

    public void setLoop(final boolean loop){
        mLoop = loop;
    }

    @Override
    public int getCount() {
        // Looping reports almost endless pages, and instantiateItem folds each position back onto
        // a slide.
        return mLoop ? Integer.MAX_VALUE : mSlidesCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //Si es un kenburns para la animacion
        if (object instanceof KenBurnsView)
            ((KenBurnsView) object).stop();
        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int newPosition = position;
        if (mLoop) {
            // With 3 slides, pager position 7 maps to slide 7 % 3 = 1; loop mode needs at least
            // one slide or the modulo divides by zero.
            newPosition = position%mSlidesCount;
        }

        final Slide currSlide = mSlides.get(newPosition);
        View page;

        //Si es la primera y es un kburns
        if (position == 0 && mKenburns) {

            if (position > mSlidesCount-1) //Si la posicion es mayor de la que deberia
                page = new GalleryView(container.getContext(), currSlide, mIsEmbbed);
            else {
                // The Ken Burns page gets the full path of every slide, not only the current one,
                // and is remembered for later start and restart calls.
                final KenBurnsView view = new KenBurnsView(container.getContext());
                view.setBitmaps(getSlidesPath());
                mKenburnsView = new SoftReference<>(view);
                page = view;
            }

        } else { //En otro caso es un GalleryView

            page = new GalleryView(container.getContext(), currSlide, mIsEmbbed);

        }
        // The page must be attached to the container before it is returned, because
        // isViewFromObject matches pages by identity.
        container.addView(page);

        return page;
    }

    /**
     * Returns the String[] with the slides full path
     */
    private String[] getSlidesPath() {

        // The array is filled in list order, so index i holds slide i's path.
        final String[] slidesPath = new String[mSlidesCount];

        int i=0;
        for (Slide slide : mSlides){
            slidesPath[i++] = slide.getFszeFullPath();
        }

        return slidesPath;

    }

    public void startKenburns(){

        // Stays null until position 0 is built as a Ken Burns page, and the referent may already
        // be gone.
        if(mKenburnsView != null) {
            KenBurnsView k = mKenburnsView.get();

            if (k != null) {
                k.start();
            }
        }
    }

    /**
     * Only drops the list; getCount keeps reporting the stored count.
     */
    public void clear() {
       mSlides = null;
    }


    public void restartKenburns() {

        if(mKenburnsView != null){
            KenBurnsView k = mKenburnsView.get();
            if (k != null)
                k.restart();

        }

    }
}
