/*
 * Describes an HTML widget placed on a page and builds its view. When a view is requested, the
 * widget first checks its content against the app's video patterns: a local widget reads its HTML
 * file from the output folder, and a remote one passes its url. The matching pattern's JavaScript
 * and video flag go to HtmWidgetCompat. With no match, the view is built with no script and the
 * flag set to false.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;

import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/*******************************************************************
 * MAS HTM Widget XML Object
 *******************************************************************/
public class Htmwidget extends PageItem{

	private static final long serialVersionUID = 198759405013911752L;
	
	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private Integer id;
	private boolean local;
	private String url;
	private boolean transparent;
	
	/**
	 * Starts as a remote, opaque widget until the setters change it.
	 */
	public Htmwidget(){
		super();
		setLocal(false);
		setTransparent(false);
	}
	
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * A missing id reads as 0, so callers never unbox null.
	 */
	public Integer getId() {
		return id==null?0:id;
	}

	public boolean getLocal() {
		return local;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
	
	@Override
	public boolean hasView(){
		return true;
	}
	
	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
		// A null result means the content matched no video pattern.
		final AppConfig.VideoRegex videoReg = isVideo();

		if (videoReg != null) {
			return HtmWidgetCompat.newInstance(this, parentInfo, videoReg.getJavascript(), videoReg.isVideo());
		}
		else {
			return HtmWidgetCompat.newInstance(this, parentInfo, null, false);
		}

	}

	/**
	 * Returns what the app config's videoRegex gives for the widget's content. For a local widget
	 * the url is appended to the output folder path with no separator added, so it must carry
	 * whatever separator the folder path lacks.
	 */
	private AppConfig.VideoRegex isVideo(){
		AppConfig.VideoRegex videoRegex;
		if (local){
			final String webPath = VisorApp.getContext().getFullPathOutputFolder() + getUrl();
			final File f = new File(webPath);
			// A missing file fails view creation with ResourceNotFoundException instead of falling
			// back to the url check.
			if(f.exists())
			{
				try {
					final FileInputStream fis = new FileInputStream(f);
					// The whole file is read into a string so the patterns run against its HTML,
					// not its path.
					final String html = IOUtils.streamToString(fis);
					videoRegex = VisorApp.getInstance().config.videoRegex(html);
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new ResourceNotFoundException("HtmlWidget - isVideo() - File couldn't be open.");
				}
			}
			else{
				throw new ResourceNotFoundException("HtmlWidget - isVideo() - File not found.");
			}
		}
		else{
			// Remote widgets are matched on the url text alone.
			videoRegex = VisorApp.getInstance().config.videoRegex(url);
		}
		return videoRegex;
	}
	
	/*******************************************************************
	 * to String
	 *******************************************************************/

	@Override
	public String toString() {
		// Prints the region, icon and playback fields inherited from PageItem alongside the
		// widget's own.
		return "HtmlWidget [id=" + this.id + ", local=" + this.local 
				+ ", url=" + this.url + ", transparent="+ this.transparent 
				+ ", region=" + this.region + ", showIcon=" + this.showIcon 
				+ ", autoplay=" + this.autoplay + ", startafter=" + this.startafter
				+ ", iconpos=" + this.iconpos + "]";
	}

	@Override
	public String getIconName() {
		return null;
	}

}
