/*
 * Holds the settings and current state of one menu tile: its kind, label, target URL, two icon
 * names, access codes and visibility. The on/off flag set through on() and off() decides which
 * icon name getIcon() returns, so a caller selects a tile and then reads its icon. The
 * subscription and ARS code lists start empty and grow one code at a time. The Google Play shop
 * list is instead replaced as a whole, together with the available hours.
 */
package com.galdaro.visor.fragments;

import java.util.LinkedList;
import java.util.List;

public class TileMenu {
	public enum TileType {
		LOGIN,
		ABOUT,
		BOOKSTORE,
		SETTINGS,
		WEB_LINK,
		TOOLS,
		REFRESH
	}
	private TileType mType;
	private String mDisplayText;
	private String mUrl;
	private String mIconNormalName;
	private String mIconSelectedName;
	private String mNoAccessMessage;
	private boolean mOpenOnBrowser;
	/**
	 * Starts as an empty list so addSuscriptionCode can append without a null check; the getter
	 * returns this same list, so changes a caller makes to it show here too.
	 */
	private List<String> mSuscriptionCodes = new LinkedList<String>();
	private List<String> mArsCodes = new LinkedList<String>();
	private List<String> mGooglePlayShopsCodes = new LinkedList<String>();
	private boolean mOn;
	/**
	 * Defaults to true; only the six-argument constructor or setVisible can hide the tile.
	 */
	private boolean mVisible = true;
	private String mAvailableHours;
	
	public TileMenu() {
	}
	
	/**
	 * Creates a visible tile by passing true as the last argument.
	 */
	public TileMenu(TileType type, String url, String displayText, String iconNormal, String iconSelected)
	{
		this(type, url, displayText, iconNormal, iconSelected, true);
	}

	public TileMenu(TileType type, String url, String displayText, String iconNormal, String iconSelected, boolean visible)
	{
		this();
		mType = type;
		mUrl = url;
		mDisplayText = displayText;
		mIconNormalName = iconNormal;
		// A new tile always starts off, so getIcon returns the normal icon until on() is called.
		mOn = false;
		mIconSelectedName = iconSelected;
		mVisible = visible;
	}

	public TileType getType() {
		return mType;
	}

	public void setType(TileType type) {
		mType = type;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setIconNormal(String icon) {
		mIconNormalName = icon;
	}

	public void setIconSelected(String icon) {
		mIconSelectedName = icon;
	}

	public String getDisplayText() {
		return mDisplayText;
	}

	public void setDisplayText(String displayText) {
		mDisplayText = displayText;
	}

	public void addSuscriptionCode(String code) {
		mSuscriptionCodes.add(code);
	}
	
	public List<String> getSuscriptionCodes() {
		return mSuscriptionCodes;
	}
	
	public void addArsCodes(String subs) {
		mArsCodes.add(subs);		
	}
	
	public List<String> getArsCodes() {
		return mArsCodes;		
	}
	/**
	 * Stores the given list reference rather than a copy and overwrites the hours at the same
	 * time; passing null makes getGooglePlayShopsCodes return null.
	 */
	public void setGooglePlayShopsCodes(List<String> shopsCodes, String availableHours) {
		mGooglePlayShopsCodes= shopsCodes;		
		mAvailableHours= availableHours;
	}
	
	public List<String> getGooglePlayShopsCodes() {
		return mGooglePlayShopsCodes;		
	}
	
	public String getNoAccessMessage() {
		return mNoAccessMessage;
	}
	public void setmNoAccessMessage(String mNoAccessMessage) {
		this.mNoAccessMessage = mNoAccessMessage;
	}
	
	public String getAvailableHours(){
		return mAvailableHours;
	}
	public void setOpenOnBrowser(boolean openOnBrowser) {		
		mOpenOnBrowser= openOnBrowser;		
	}
	public boolean openOnBrowser() {
		return mOpenOnBrowser;		
	}	
	
	public String getIcon()
	{
		// Example: for a tile built with icons "a" and "b", getIcon returns "b" after on(), and
		// "a" after off() or right after creation.
		return mOn? mIconSelectedName:mIconNormalName;
	}
	
	public void on()
	{
		mOn = true;
	}
	
	public void off()
	{
		mOn = false;
	}
	
	public boolean isOn()
	{
		return mOn;
	}
	
	public void setVisible(boolean isVisible)
	{
		mVisible = isVisible;
	}
	
	public boolean isVisible()
	{
		return mVisible;
	}
}
