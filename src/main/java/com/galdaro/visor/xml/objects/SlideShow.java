/*
 * Describes a slideshow page item: playback settings, fullscreen settings and an ordered list of
 * Slide objects. String and integer settings are turned into enum choices on demand by
 * getAutoplayfxType, getFullscreenfxType and getShowMode. The article list and article ids are
 * built lazily from the slides and cached in the inherited articles and articlesId fields. Once
 * built, they are not rebuilt when more slides are added. A single tap passes this object as a
 * Parcelable to the fullscreen activity, and an embedded view is created only when the show mode
 * allows it.
 */
package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.IPVSlideShowFullScreen;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SlideShow extends PageItem implements Parcelable {

    private static final long serialVersionUID = 1866930514759517792L;

    /**
     * Not written to the Parcel, so an unparcelled copy gets the initializer value true again.
     */
    private boolean allowSwipe = true;

    private Integer autoplay = 0;
    /**
     * Read by getAutoplayfxType only when autoplayfx is "swipe". 'l', 'r', 'u' and 'd' pick the
     * left, right, up and down swipe, and any other character falls back to SWIPE_LEFT.
     */
    private Character swipe;
    private Integer delayms;
    private Integer delay;
    private Boolean loop = false;

    private Integer fullscreen;
    private String fullscreenfx;

    private Integer id;

    private Boolean showicon;

    private Boolean fszext = false;

    /**
     * With the default swipe 'l', this default gives SWIPE_LEFT.
     */
    private String autoplayfx = "swipe";

    private List<Slide> slides;

    public enum TRANSITION_TYPE {
        FLIP, DISSOLVE, FADE, KENBURNS, SWIPE_LEFT, SWIPE_RIGHT, SWIPE_DOWN, SWIPE_UP
    }

    public enum FULLSCREEN_SHOW_ANIMATIONS {
        FLIP, DISSOLVE, SWIPEU
    }

    public enum SHOW_MODE {
        ONLY_EMBEDDED, ONLY_FULLSCREEN, FULLSCREEN_AND_EMBEDDED
    }

    /**
     * slides starts as a LinkedList here but is an ArrayList after unparcelling. id, delay,
     * delayms, fullscreen and showicon stay null until set. writeToParcel unboxes or dereferences
     * them, so they must be set before this object is parcelled.
     */
    public SlideShow() {
        swipe = 'l';
        fullscreenfx = "";
        iconpos = 0;
        slides = new LinkedList<Slide>();
    }

    /**
     * Field initializers such as autoplay 0, loop false and autoplayfx "swipe" run before
     * readFromParcel, which then overwrites every parcelled field.
     */
    public SlideShow(Parcel p) {
        readFromParcel(p);
    }


    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    public boolean shouldAllowSwipe() {
        return allowSwipe;
    }


    public void addSlide(Slide slide) {
        slides.add(slide);
    }

    @Override
    public Integer getAutoplay() {
        return this.autoplay;
    }

    public String getAutoplayfx() {
        return this.autoplayfx;
    }

    /**
     * Matching ignores case. For example, autoplayfx "SWIPE" with swipe 'u' gives SWIPE_UP,
     * "swipe" with 'x' falls through to SWIPE_LEFT, and an unlisted name such as "zoom" also gives
     * SWIPE_LEFT.
     */
    public TRANSITION_TYPE getAutoplayfxType() {
        if (autoplayfx.equalsIgnoreCase("flip"))
            return TRANSITION_TYPE.FLIP;

        if (autoplayfx.equalsIgnoreCase("dissolve"))
            return TRANSITION_TYPE.DISSOLVE;

        if (autoplayfx.equalsIgnoreCase("fade"))
            return TRANSITION_TYPE.FADE;

        if (autoplayfx.equalsIgnoreCase("kenburns"))
            return TRANSITION_TYPE.KENBURNS;

        if (autoplayfx.equalsIgnoreCase("swipe")) {
            if (swipe == 'l')
                return TRANSITION_TYPE.SWIPE_LEFT;
            if (swipe == 'r')
                return TRANSITION_TYPE.SWIPE_RIGHT;
            if (swipe == 'u')
                return TRANSITION_TYPE.SWIPE_UP;
            if (swipe == 'd')
                return TRANSITION_TYPE.SWIPE_DOWN;
        }

        return TRANSITION_TYPE.SWIPE_LEFT;
    }

    public Integer getDelay() {
        return this.delay;
    }

    public Integer getDelayms() {
        return this.delayms;
    }

    public Boolean getFszext() {
        return this.fszext;
    }

    /**
     * The switch unboxes getFullscreen(), so fullscreen must be non-null. Value 0 gives
     * ONLY_EMBEDDED, 2 gives ONLY_FULLSCREEN, and 1 or any other value, for example 5, gives
     * FULLSCREEN_AND_EMBEDDED.
     */
    public SHOW_MODE getShowMode() {
        SHOW_MODE showMode;
        switch (getFullscreen()) {
            case 0:
                showMode = SHOW_MODE.ONLY_EMBEDDED;
                break;
            case 2:
                showMode = SHOW_MODE.ONLY_FULLSCREEN;
                break;
            default:
                showMode = SHOW_MODE.FULLSCREEN_AND_EMBEDDED;
                break;
        }
        return showMode;
    }

    public Integer getFullscreen() {
        return this.fullscreen;
    }

    public String getFullscreenfx() {
        return this.fullscreenfx;
    }

    /**
     * Any value other than flip or dissolve, ignoring case, gives SWIPEU. That includes the empty
     * string set by the constructor.
     */
    public FULLSCREEN_SHOW_ANIMATIONS getFullscreenfxType() {
        if (fullscreenfx.equalsIgnoreCase("flip"))
            return FULLSCREEN_SHOW_ANIMATIONS.FLIP;

        if (fullscreenfx.equalsIgnoreCase("dissolve"))
            return FULLSCREEN_SHOW_ANIMATIONS.DISSOLVE;

        return FULLSCREEN_SHOW_ANIMATIONS.SWIPEU;
    }

    /**
     * rule: the minimum size of a slideshow region is 48px/48px
     */
    @Override
    public void setRegion(Integer startX, Integer startY, Integer endX, Integer endY) {
        // Only the end values are clamped. The start values pass through unchanged, so (10, 10,
        // 30, 100) becomes (10, 10, 48, 100).
        endX = endX < 48 ? 48 : endX;
        endY = endY < 48 ? 48 : endY;
        super.setRegion(startX, startY, endX, endY);
    }

    @Override
    public Integer getIconpos() {
        return this.iconpos;
    }

    public Integer getId() {
        return this.id;
    }

    public Boolean getLoop() {
        return this.loop;
    }

    @Override
    public Boolean getShowIcon() {
        return this.showicon;
    }

    @Override
    public String getIconName() {
        return "slideshow_icon.png";
    }

    public List<Slide> getSlides() {
        return this.slides;
    }

    public Character getSwipe() {
        return this.swipe;
    }


    @Override
    public void setAutoplay(Integer autoplay) {
        // A null argument keeps the current value. setAutoplayfx, setFszext, setFullscreenfx,
        // setIconpos, setLoop and setSwipe follow the same rule, while setDelay, setDelayms,
        // setFullscreen, setId and setShowicon store null as given.
        if (autoplay != null) {
            this.autoplay = autoplay;
        }
    }

    public void setAutoplayfx(String autoplayfx) {
        if (autoplayfx != null) {
            this.autoplayfx = autoplayfx;
        }
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public void setDelayms(Integer delayms) {
        this.delayms = delayms;
    }

    public void setFszext(Boolean fszext) {
        if (fszext != null) {
            this.fszext = fszext;
        }
    }

    public void setFullscreen(Integer fullScreen) {
        this.fullscreen = fullScreen;
    }

    public void setFullscreenfx(String fullscreenfx) {
        if (fullscreenfx != null) {
            this.fullscreenfx = fullscreenfx;
        }
    }

    @Override
    public void setIconpos(Integer iconpos) {
        if (iconpos != null) {
            this.iconpos = iconpos;
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLoop(Boolean loop) {
        if (loop != null) {
            this.loop = loop;
        }
    }

    public void setShowicon(Boolean showIcon) {
        this.showicon = showIcon;
    }

    public void setSwipe(Character swipe) {
        if (swipe != null) {
            this.swipe = swipe;
        }
    }

    /**
     * Synchronized, so concurrent first calls build the id array once. The ids follow the order of
     * getArticles, one per distinct article. With no slides, the current articlesId is returned as
     * it is, which may be null.
     */
    @Override
    public synchronized int[] getArticlesId() {

        if (slides.size() > 0 && articlesId == null) {
            //get articleids from slides
            Article[] totalArticles = getArticles();
            articlesId = new int[totalArticles.length];

            for (int i = 0; i < totalArticles.length; i++) {
                articlesId[i] = totalArticles[i].getArtId();
            }
        }

        return articlesId;
    }

    /**
     * The array is built once and cached. Each slide's articles go into a HashSet, so an article
     * appearing in several slides, as judged by Article's equals and hashCode, is kept once, and
     * the result follows set order rather than slide order. Slides whose article array is null are
     * skipped. With no slides, the inherited emptyArticles is used.
     */
    @Override
    public Article[] getArticles() {

        if (this.articles == null) {
            if (slides.size() == 0) {
                this.articles = emptyArticles;
            } else {
                HashSet<Article> storedArticles = new HashSet<Article>();
                for (Slide slide : slides) {
                    Article[] articlesTmp = slide.getArticles();
                    if (articlesTmp != null) {
                        for (Article article : articlesTmp) {
                            storedArticles.add(article);
                        }
                    }
                }

                this.articles = new Article[storedArticles.size()];
                storedArticles.toArray(this.articles);
            }
        }
        return this.articles;
    }

    @Override
    public boolean equals(Object o) {
        // Two slideshows are equal exactly when their ids are equal, and two null ids also count
        // as equal. No other field takes part.
        if (!(o instanceof SlideShow))
            return false;
        Integer otherId = ((SlideShow) o).id;
        return this.id == null ? otherId == null : this.id.equals(otherId);
    }

    @Override
    public String toString() {
        return "SlideShow [x=" + this.region.left + ", y=" + this.region.top + ", w=" + this.region.right + ", h=" + this.region.bottom + ", id=" + id + ", autoplay=" + autoplay + ", swipe=" + swipe + ", startafter=" + startafter + ", delayms=" + delayms + ", delay=" + delay + ", loop=" + loop + ", fullscreen=" + fullscreen + ", fullscreenfx=" + fullscreenfx + ", showicon=" + showicon + ", iconpos=" + iconpos + ", fszext=" + fszext + ", autoplayfx=" + autoplayfx + ", slides=" + slides + "]";
    }

    @Override
    public void onSingleTap(ViewPagerPage parent) {

        // The fullscreen activity always opens at the first slide. Passing this as a Parcelable
        // runs writeToParcel, so the non-null preconditions on the boxed fields apply here.
        Activity act = IPVDualPagerActivity.getInstance();

        Intent i = new Intent(act, IPVSlideShowFullScreen.class);
        i.putExtra("START_PHOTO_INDEX", 0);
        i.putExtra("SLIDE_SHOW", (Parcelable) this);
        i.putExtra("PUB_CTX", VisorApp.getContext().getPubCtx());
        i.putExtra("ISSUE_CTX", VisorApp.getContext().getIssueCtx());
        act.startActivity(i);

    }

    @Override
    public boolean hasView() {
        return getShowMode() != SHOW_MODE.ONLY_FULLSCREEN;
    }

    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
        // No embedded view exists in fullscreen-only mode, which keeps this consistent with
        // hasView.
        if (getShowMode() == SHOW_MODE.ONLY_FULLSCREEN) {
            return null;
        }
        return new IPVSlideShowView(context, this, parentInfo, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        autoplay = in.readInt();
        // swipe travels as a one-character string. A null or empty string here would throw.
        swipe = in.readString().charAt(0);
        startafter = in.readInt();

        delay = in.readInt();
        delayms = in.readInt();
        // Booleans travel as their toString text and are turned back into Boolean values by
        // LangUtils.Boolean.valueOf.
        loop = LangUtils.Boolean.valueOf(in.readString());
        fullscreen = in.readInt();
        fullscreenfx = in.readString();
        showicon = LangUtils.Boolean.valueOf(in.readString());
        iconpos = in.readInt();
        fszext = LangUtils.Boolean.valueOf(in.readString());
        autoplayfx = in.readString();

        // readArray reads the length-prefixed values that writeList wrote. If the list was null,
        // slides stays null because this constructor path does not initialize it.
        Object[] objs = in.readArray(Slide.class.getClassLoader());
        if (objs != null) {
            this.slides = new ArrayList<Slide>();
            for (Object object : objs) {
                this.slides.add((Slide) object);
            }
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // articles and articlesId are not written. After unparcelling they are rebuilt lazily from
        // the slides, whose own writeToParcel carries their articles.
        dest.writeInt(this.id);
        dest.writeInt(this.autoplay);
        dest.writeString(this.swipe.toString());
        dest.writeInt(this.startafter);
        dest.writeInt(this.delay);
        dest.writeInt(this.delayms);
        dest.writeString(this.loop.toString());

        dest.writeInt(this.fullscreen);
        dest.writeString(this.fullscreenfx);
        dest.writeString(this.showicon.toString());
        dest.writeInt(this.iconpos);
        dest.writeString(this.fszext.toString());
        dest.writeString(this.autoplayfx);

        dest.writeList(this.slides);
    }


    public static final Parcelable.Creator<SlideShow> CREATOR = new Parcelable.Creator<SlideShow>() {
        public SlideShow createFromParcel(Parcel in) {
            return new SlideShow(in);
        }

        public SlideShow[] newArray(int size) {
            return new SlideShow[size];
        }
    };
}
