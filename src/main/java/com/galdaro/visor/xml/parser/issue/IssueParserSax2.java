/*
 * Turns an issue XML into a list whose element 0 is the IssueItems. It does this by registering
 * android.sax listeners and then running the inherited parse on the root. Listeners share state:
 * the inherited field element holds the current Item, and mStack holds the object that receives
 * each child element. mPage and mPageObjects belong to the page being read, and at the page's end
 * the idart ids of the collected objects are resolved against that page's articles. mVertIndex and
 * mHorzIndex add up page counts, so each Item learns where its first page falls in the whole
 * issue.
 */
package com.galdaro.visor.xml.parser.issue;

import android.graphics.Rect;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Article;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.LandscapePage;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.PortraitPage;
import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.IGenericParserSax2;
import com.galdaro.visor.xml.parser.InvalidateXMLException;
import com.galdaro.visor.xml.parser.mapper.MapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an issue XML into a list whose element 0 is the IssueItems. Every element is filled by
 * its mapper (MapperFactory), with the attributes the mappers read:
 * <pre>
 * &lt;issue navmodeh navmodev nextpagh nextpagv ipadh ipadv&gt;
 *   &lt;rsrc id check size/&gt;
 *   &lt;item id check name sect size horzPagNum vertPagNum&gt;
 *     &lt;portrait thmb&gt; &lt;page ...&gt; page elements &lt;/page&gt; &lt;/portrait&gt;
 *     &lt;landscape thmb&gt; &lt;page ...&gt; ... &lt;/page&gt; &lt;/landscape&gt;
 * </pre>
 * Page elements: art, button (its children go to its target), buttongrp (buttons), layer
 * (objectoverlay; like grouped buttons, also items of the page, which shows only its items), pagelink, weblink, artlink (region), audio, video, htmwidget, embeded, slideshow
 * (slide), strip, view360 (frame). Element idart ids become the page's Articles (from art).
 */
public class IssueParserSax2 extends IGenericParserSax2.GenericParserSax2<Object> {

	/** Levels of page items inside buttons */
	private static final int MAX_DEPTH = 2;

	/**
	 * Set by the root start listener. The root start always fires before any rsrc or item child,
	 * so those listeners can use it.
	 */
	private IssueItems mIssueItems;
	/**
	 * Its top is the container for the element being read. Every start pushes exactly once and
	 * every end pops exactly once, so the stack stays balanced.
	 */
	private final LinkedList<Object> mStack = new LinkedList<Object>();
	/** Objects of the current page whose idart are resolved at the page end */
	private final List<Object> mPageObjects = new ArrayList<Object>();
	/**
	 * The page being read. Grouped buttons and overlays have a group or layer above them on the
	 * stack, so they reach the page through this field instead.
	 */
	private Page mPage;
	/**
	 * Running page totals across items. For example, if the first item has 3 portrait pages, the
	 * next item gets vertical index 3.
	 */
	private int mVertIndex;
	private int mHorzIndex;

	public IssueParserSax2(InputStream xml) {
		super(xml);
	}

	public List<Object> parse() throws IOException, SAXException, InvalidateXMLException {

		RootElement root = new RootElement("issue");
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Added as element 0 of the result before any rsrc or item is read.
				mIssueItems = MapperFactory.createMapper(IssueItems.class).map(attributes);
				listElement.add(mIssueItems);
			}
		});

		root.getChild("rsrc").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mIssueItems.addRsrc(MapperFactory.createMapper(RsrcType.class).map(attributes));
			}
		});

		Element item = root.getChild("item");
		item.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The current Item stays in the inherited element field until the next item
				// starts. The portrait, landscape and page listeners cast it back to Item.
				element = MapperFactory.createMapper(Item.class).map(attributes);
			}

			@Override
			public void end() {
				// End fires after the portrait and landscape children have ended, so both page
				// lists are already set. The item gets the running totals first, and then its own
				// page counts are added for the next item.
				Item current = (Item) element;
				current.setVertIndexPage(mVertIndex);
				current.setHorzIndexPage(mHorzIndex);
				mVertIndex += current.getPortrait().getPages().size();
				mHorzIndex += current.getLandscape().getPages().size();
				mIssueItems.addItem(current);
			}
		});

		Element portrait = item.getChild("portrait");
		portrait.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				PortraitPage pages = new PortraitPage();
				pages.setThmb(attributes.getValue("thmb"));
				// Pushed so that each page start can find its container with peek.
				mStack.push(pages);
			}

			@Override
			public void end() {
				((Item) element).setPortrait((PortraitPage) mStack.pop());
			}
		});

		Element landscape = item.getChild("landscape");
		landscape.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				LandscapePage pages = new LandscapePage();
				pages.setThmb(attributes.getValue("thmb"));
				mStack.push(pages);
			}

			@Override
			public void end() {
				((Item) element).setLandscape((LandscapePage) mStack.pop());
			}
		});

		// Both orientations get the same page and item listeners.
		setPageListeners(portrait.getChild("page"));
		setPageListeners(landscape.getChild("page"));

		return super.parse(root);
	}

	private void setPageListeners(Element page) {
		page.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				Page current = MapperFactory.createMapper(Page.class).map(attributes);
				current.setItemId(((Item) element).getId());
				// Page listeners are registered only under portrait and landscape, so the top of
				// the stack is one of those two containers.
				Object pages = mStack.peek();
				if (pages instanceof PortraitPage) {
					((PortraitPage) pages).addPage(current);
				} else {
					((LandscapePage) pages).addPage(current);
				}
				// mPageObjects is cleared for each page, so article ids are resolved only against
				// the page the objects appear in.
				mPageObjects.clear();
				mPage = current;
				mStack.push(current);
			}

			@Override
			public void end() {
				// Resolution waits until the page ends because art elements may come after the
				// items that reference them. Slide is handled in its own branch because it is not
				// a PageItem.
				Page current = (Page) mStack.pop();
				for (Object object : mPageObjects) {
					if (object instanceof Slide) {
						((Slide) object).setArticles(articlesOf(current, ((Slide) object).getArticlesId()));
					} else {
						((PageItem) object).setArticles(articlesOf(current, ((PageItem) object).getArticlesId()));
					}
				}
			}
		});

		page.getChild("art").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// An art element that the mapper rejects adds no article. Art pushes nothing onto
				// the stack because no listener reads children of art.
				Art art = MapperFactory.createMapper(Art.class).map(attributes);
				if (art != null) {
					((Page) mStack.peek()).addArticle(new Article(art.getId()));
				}
			}
		});

		// With MAX_DEPTH of 2, items are read directly under a page and one level down inside a
		// button or a grouped button.
		setItemListeners(page, MAX_DEPTH);
	}

	/**
	 * The page items that may appear under parent, down to depth levels of buttons.
	 */
	private void setItemListeners(Element parent, int depth) {
		// Each element name is the lowercased simple class name, for example ButtonGrp becomes
		// "buttongrp" and View360 becomes "view360".
		Class<?>[] types = {PageLink.class, WebLink.class, ArtLink.class, Audio.class, Video.class,
				Htmwidget.class, Embeded.class, SlideShow.class, Strip.class, View360.class,
				Layer.class, Button.class, ButtonGrp.class};
		for (Class<?> type : types) {
			Element child = parent.getChild(type.getSimpleName().toLowerCase());
			setPushListener(child, type);
			// At depth 2, a button's children get listeners at depth 1. At that depth buttons are
			// still registered but do not recurse, so deeper nested items get no listeners.
			if (type == Button.class && depth > 1) {
				setItemListeners(child, depth - 1);
			} else if (type == ButtonGrp.class) {
				// Buttons inside a buttongrp are mapped as Button. They get item listeners only
				// while depth allows.
				Element button = child.getChild("button");
				setPushListener(button, Button.class);
				if (depth > 1) {
					setItemListeners(button, depth - 1);
				}
			}
		}
		// These container children are registered under every parent, including buttons, so a
		// layer or slideshow inside a button is also filled.
		setPushListener(parent.getChild("layer").getChild("objectoverlay"), ObjectOverlay.class);
		setPushListener(parent.getChild("slideshow").getChild("slide"), Slide.class);
		setPushListener(parent.getChild("artlink").getChild("region"), Region.class);
		setPushListener(parent.getChild("view360").getChild("frame"), View360.Frame.class);
	}

	/**
	 * Maps the element, adds it to the object it is inside of and keeps it as the container of
	 * its children until its end. Elements the mapper rejects (null) are left out.
	 */
	private void setPushListener(Element child, final Class<?> type) {
		child.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// When the mapper rejects an element, a plain Object is pushed instead. This keeps
				// the pop in the end listener matched, and the element's children then find no
				// container to be added to.
				Object object = MapperFactory.createMapper(type).map(attributes);
				if (object != null) {
					addToParent(mStack.peek(), object);
				}
				mStack.push(object != null ? object : new Object());
			}
		});
		child.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mStack.pop();
			}
		});
	}

	private void addToParent(Object parent, Object object) {
		// Each PageItem and Slide is recorded for the article resolution that runs when the page
		// ends.
		if (object instanceof PageItem || object instanceof Slide) {
			mPageObjects.add(object);
		}
		// The cast holds because every type registered directly under a page is a PageItem.
		if (parent instanceof Page) {
			((Page) parent).addPageItem((PageItem) object);
		} else if (parent instanceof ButtonGrp && object instanceof Button) {
			// A grouped button is linked to its group both ways and is also added to the page, so
			// the page lists it as its own item.
			ButtonGrp group = (ButtonGrp) parent;
			group.addButton((Button) object);
			group.addPageItemChild((Button) object);
			((Button) object).setButtonGrp(group);
			mPage.addPageItem((Button) object);
		} else if (parent instanceof Layer) {
			((Layer) parent).addObjectOverlay((ObjectOverlay) object);
			mPage.addPageItem((ObjectOverlay) object);
		} else if (parent instanceof SlideShow) {
			((SlideShow) parent).addSlide((Slide) object);
		} else if (parent instanceof ArtLink) {
			// The Region's rect is turned back into x, y, width and height. For example,
			// setRect(10, 20, 30, 40) gives the rect (10, 20, 40, 60), which yields "10", "20",
			// "30" and "40".
			Rect r = ((Region) object).getRect();
			((ArtLink) parent).addRegion(String.valueOf(r.left), String.valueOf(r.top),
					String.valueOf(r.width()), String.valueOf(r.height()));
		} else if (parent instanceof View360) {
			((View360) parent).addFrame((View360.Frame) object);
		} else if (parent instanceof PageItem) {
			((PageItem) parent).addPageItemChild((PageItem) object);
		}
	}

	/**
	 * Returns null when the object has no ids, not an empty array. Ids with no matching art are
	 * dropped; for example, ids {1, 5} on a page with only article 1 give a one-element array.
	 */
	private static Article[] articlesOf(Page page, int[] ids) {
		if (ids == null) {
			return null;
		}
		List<Article> articles = new ArrayList<Article>();
		for (int id : ids) {
			Article article = page.getArticle(id);
			if (article != null) {
				articles.add(article);
			}
		}
		return articles.toArray(new Article[articles.size()]);
	}
}
