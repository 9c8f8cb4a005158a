package com.galdaro.visor.xml.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Un artículo de una página, por su id (los elementos de página lo referencian con idart). Viaja en
 * Intents (Parcelable) y dentro de los PageItem (Serializable); dos artículos con el mismo id son
 * iguales.
 */
public class Article implements Parcelable, Serializable {

	private static final long serialVersionUID = 2950417614372339017L;

	private int mArtId;

	public Article(int artId) {
		mArtId = artId;
	}

	public int getArtId() {
		return mArtId;
	}

	@Override
	public int hashCode() {
		return mArtId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Article && ((Article) o).mArtId == mArtId;
	}

	@Override
	public String toString() {
		return "Article [artId=" + mArtId + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mArtId);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new Article(in.readInt());
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
