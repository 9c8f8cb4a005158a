/*
 * Groups overlay objects into one layer on a page and gathers the articles their tabs point to.
 * Adding an object links it back to this layer. The article array and its id array are computed
 * once and then cached in fields inherited from PageItem, so objects added after the first call
 * are not reflected.
 */
package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Layer extends PageItem {

	/******************************************************************
	 * Attributes
	 *******************************************************************/
	private static final long serialVersionUID = -3389842474511382591L;
	private Integer id;
	private List<ObjectOverlay> mObjects;
	
	/*******************************************************************
	 * Constructor
	 *******************************************************************/
	public Layer(){
		mObjects = new ArrayList<ObjectOverlay>();
	}
	

	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public Integer getId() {
		return id ==null?0:id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	/*******************************************************************
	 * Methods
	 *******************************************************************/
	public void addObjectOverlay(ObjectOverlay objOverlay){
		// Sets the back-link so the object can reach its layer through getParentLayer.
		objOverlay.setParentLayer(this);
		this.mObjects.add(objOverlay);
	}
	
	public List<ObjectOverlay> getObjects(){
		return mObjects;
	}


	public String getIconName() {
		return null;
	}

	/**********************************************************************
	 * toString
	 **********************************************************************/
	public String toString() {
		return "Layer [mObjects=" + this.mObjects + "]";
	}



	/**
	 * Returns an array with articles IDs (browse all objects tab per object)
	 */
	synchronized public int[] getArticlesId() {

		// With no objects nothing is computed and the field is returned as it stands. Otherwise
		// the ids are built once from getArticles, in the same order.
		if(mObjects.size() > 0 && articlesId == null ){
			Article[] articles = getArticles();
			articlesId =  new int[articles.length]; 
			for(int i = 0;  i<articles.length; i++){
				articlesId[i] = articles[i].getArtId();
			}
		}

		
		return articlesId;
	}
	
	/**
	 * Returns an array of Articles of all object tabs
	 */
	public Article[] getArticles() {
		
		if (articles == null) {

			if (mObjects.size() == 0) {
				// Reuses the shared empty array instead of allocating a new one.
				articles = emptyArticles;
			}
			else {
				// A set merges articles shared between objects, as Article's equality decides, so
				// the array order need not follow the objects' order.
				HashSet<Article> result = new HashSet<Article>();
				for (ObjectOverlay object : mObjects) {
					Article[] articles = object.getArticles();
					if (articles != null) {
						for (Article article : articles) {
							result.add(article);
						}
					}
				}

				articles = new Article[result.size()];
				
				result.toArray(articles);
			}
		}
		
		return articles;
	}


}
