/*
 * Groups buttons so that showing one button's target hides the targets of the other child buttons,
 * and merges the articles of all its buttons. The constructor fixes the group's region at 0, 0,
 * 900, 900. Both article results are computed once and cached, so buttons added afterwards are not
 * reflected in them.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ButtonGrp extends PageItem {
    private static final long serialVersionUID = -831059858787090285L;

    private Integer id;
    private String mDefault;
    /**
     * Defaults to "1"; setAllowselfdeactivate ignores null or empty strings, so the default stays
     * in place.
     */
    private String mAllowselfdeactivate = "1";

    private List<Button> mListButton = new ArrayList<Button>();

    public ButtonGrp() {
	setRegion(0, 0, 900, 900);
    }

    public Integer getId() {
	// A group without an id reports 0.
	if (id == null)
	    return 0;
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public String getDefault() {
	return mDefault;
    }

    public void setDefault(String mDefault) {
	this.mDefault = mDefault;
    }

    public String getAllowselfdeactivate() {
	return mAllowselfdeactivate;
    }

    public void setAllowselfdeactivate(String allowselfdeactivate) {
	if (!TextUtils.isEmpty(allowselfdeactivate)) {
	    mAllowselfdeactivate = allowselfdeactivate;
	}
    }

    @Override
    public String getIconName() {
	return null;
    }

    public void addButton(Button button) {
	mListButton.add(button);
    }

    public List<Button> getListButton() {
	return mListButton;
    }

    public void onWillTargetVisible(Button myButton) {
	// Walks the page item children, not mListButton, and expects each one to be a Button; the
	// requesting button is left as it is.
	for (PageItem pi : getPageItemChild()) {
	    Button button = (Button) pi;
	    if (myButton != button) {
		button.invisibleView();
	    }
	}
    }

    public void onBringTargetToFront(Button myButton) {
	for (PageItem pi : getPageItemChild()) {
	    Button button = (Button) pi;
	    // Nothing happens unless the requesting button is always on top; when it is, every other
	    // child is raised.
	    if (myButton.getAlwaysontop() && myButton != button) {
		button.bringViewToFront();
	    }
	}
    }

    @Override
    public synchronized int[] getArticlesId() {
	// Synchronized and cached: the array is built from getArticles only on the first call made
	// while the group has at least one button; with no buttons, the stored value is returned
	// unchanged.
	if (mListButton.size() > 0 && articlesId == null) {
	    Article[] articles = getArticles();
	    articlesId = new int[articles.length];
	    for (int i = 0; i < articles.length; i++) {
		articlesId[i] = articles[i].getArtId();
	    }
	}
	return articlesId;
    }

    @Override
    public Article[] getArticles() {
	if (this.articles == null) {
	    if (mListButton.size() == 0) {
		this.articles = emptyArticles;
	    } else {
		// The set merges an article shared by several buttons into one entry, judged by Article's
		// equals and hashCode, and its order is not defined.
		HashSet<Article> result = new HashSet<Article>();
		// Recorremos todos los botones del grupo
		for (Button button : mListButton) {
		    Article[] articles = button.getArticles();
		    if (articles != null) {
			for (Article art : articles) {
			    result.add(art);
			}
		    }
		}

		this.articles = new Article[result.size()];
		// Fills the field array, since the loop's local variable of the same name is out of scope
		// here.
		result.toArray(articles);
	    }
	}
	return this.articles;
    }

}
