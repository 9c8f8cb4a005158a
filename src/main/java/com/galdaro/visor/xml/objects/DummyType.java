package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Una edición ("dummy") de una publicación, o un addon. Dos dummies con los mismos valores son
 * iguales (DummyTypeWrapper los agrupa así).
 */
public class DummyType implements Serializable {

	private static final long serialVersionUID = -3419503305318212750L;

	private String cover;
	private String coverthmb;
	private String download;
	private String id;
	private String name;
	private String preview;
	private List<Addons> addonlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverthmb() {
		return coverthmb;
	}

	public void setCoverthmb(String coverthmb) {
		this.coverthmb = coverthmb;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * @return la ruta del XML de la edición, relativa a la URL del TPU
	 */
	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public List<Addons> getAddonlist() {
		return addonlist;
	}

	public void setAddonlist(List<Addons> addonlist) {
		this.addonlist = addonlist;
	}

	/**
	 * La portada, o la miniatura si no hay portada.
	 */
	public String getCoverOrCoverThumb() {
		return TextUtils.isEmpty(cover) ? coverthmb : cover;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{cover, coverthmb, download, id, name, preview, addonlist});
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DummyType other = (DummyType) obj;
		return Arrays.equals(new Object[]{cover, coverthmb, download, id, name, preview, addonlist},
				new Object[]{other.cover, other.coverthmb, other.download, other.id, other.name, other.preview, other.addonlist});
	}
}
