/*
 * Holds the settings of a video page item and hands them to VideoViewCampat, which builds its
 * view. The constructor sets defaults (no autoplay, controls shown, no full-screen start, no loop,
 * icon shown, not local, no start delay). Most Boolean setters ignore null, so those defaults
 * survive absent values. The region's width and height are raised to at least 48. The parcel
 * carries only id and the article links, so a parcel-built Video gets every other field from the
 * constructor.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.video.VideoViewCampat;

import java.util.Arrays;

public class Video extends PageItem implements Parcelable {

	private static final long serialVersionUID = 6715902620859495134L;

	private String poster;

	private Uri url;

	private Boolean showControls;

	private Boolean startFullScreen;

	private Boolean loop;

	private Integer id;

	private Boolean local;

	public Video() {
		setAutoplay(0);
		setShowControls(true);
		setStartFullScreen(false);
		setLoop(false);
		setShowIcon(true);
		setLocal(false);
		setStartafter(0);
	}

	/**
	 * @return the poster
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * @param poster
	 *            the poster to set
	 */
	public void setPoster(String poster) {
		// A null poster keeps the current value instead of clearing it.
		if (poster != null)
			this.poster = poster;
	}

	/**
	 * @return the url
	 */
	public Uri getUrl() {
		return url;
	}

	/**
	 * 
	 * @return the url with .mp4 extension
	 */
	public Uri getUrlMP4() {
		// Every ".flv" anywhere in the URL string is swapped, not just a trailing one:
		// "media/clip.flv" becomes "media/clip.mp4". url must already be set, since getUrl() is
		// dereferenced.
		return Uri.parse(getUrl().toString().replace(".flv", ".mp4"));
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(Uri url) {
		this.url = url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = Uri.parse(url);
	}

	/**
	 * @return the showControls
	 */
	public Boolean getShowControls() {
		return showControls;
	}

	/**
	 * @param showControls
	 *            the showControls to set
	 */
	public void setShowControls(Boolean showControls) {
		if (showControls != null)
			this.showControls = showControls;
	}

	/**
	 * @return the startFullScreen
	 */
	public Boolean getStartFullScreen() {
		return startFullScreen;
	}

	/**
	 * @param startFullScreen
	 *            the startFullScreen to set
	 */
	public void setStartFullScreen(Boolean startFullScreen) {
		if (startFullScreen != null)
			this.startFullScreen = startFullScreen;
	}

	/**
	 * @return the loop
	 */
	public Boolean getLoop() {
		return loop;
	}

	/**
	 * @param loop
	 *            the loop to set
	 */
	public void setLoop(Boolean loop) {
		if (loop != null)
			this.loop = loop;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the local
	 */
	public Boolean getLocal() {
		return local;
	}

	@Override
	public void setRegion(Integer x, Integer y, Integer width, Integer height) {
		// Each dimension below 48 is raised to 48 and larger ones pass through unchanged, so a 30
		// by 100 region becomes 48 by 100; x and y are never changed.
		super.setRegion(x, y, width < 48 ? 48 : width, height < 48 ? 48 : height);
	}

	/**
	 * @param local
	 *            the local to set
	 */
	public void setLocal(Boolean local) {
		if (local != null)
			this.local = local;
	}

	@Override
	public String getIconName() {
		return "video_icon.png";
	}

	@Override
	public boolean hasView() {
		return true;
	}

	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
		// View creation is delegated to VideoViewCampat, which is given this item as the source of
		// its settings.
		return VideoViewCampat.newInstance(context, this, parentInfo);
	}

	@Override
	public String toString() {
		return "Video [poster=" + poster + ", url=" + url + ", autoplay=" + autoplay + ", showControls=" + showControls + ", startFullScreen=" + startFullScreen + ", loop=" + loop + ", showIcon=" + showIcon + ", iconpos=" + iconpos + ", id=" + id + ", startafter=" + startafter + ", local=" + local + ", region=" + region + "]";
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel in) {
			// Starting from the no-arg constructor sets the defaults before readFromParcel
			// overwrites id and the article fields.
			Video v = new Video();
			v.readFromParcel(in);
			return v;
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the same order that writeToParcel writes: id, then the article id array, then the
	 * article array. Changing the order on one side without the other misreads the parcel.
	 */
	private void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.articlesId = in.createIntArray();
		// Read the data.
		Object[] array = in.readArray(Article.class.getClassLoader());
		if (array != null) {
			// readArray yields an Object[], so it is copied into an Article[]; a null array leaves
			// articles as it was.
			this.articles = Arrays.copyOf(array, array.length, Article[].class);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is unboxed here, so it must be set before writing.
		dest.writeInt(id);
		dest.writeIntArray(articlesId);
		dest.writeArray(articles);
	}
}
