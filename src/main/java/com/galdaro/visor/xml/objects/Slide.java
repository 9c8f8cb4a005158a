/*
 * Holds one slide of a slideshow: a caption, two URIs parsed from strings, and the linked article
 * ids and article objects, and moves all of them through an Android Parcel. The no-argument
 * constructor starts caption and URIs as empty values, so writeToParcel can call toString on them
 * before any setter runs. The Parcel constructor reads fields in the exact order writeToParcel
 * writes them: src, fsze, caption, ids, articles.
 */
package com.galdaro.visor.xml.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdaro.visor.application.VisorApp;

import java.util.Arrays;

public class Slide implements Parcelable {

    protected Article[] articles;
    private int[] articlesId;

    public int[] getArticlesId() {
        return articlesId;
    }

    public void setArticlesId(int[] articlesId) {
        this.articlesId = articlesId;
    }

    public Article[] getArticles() {
        return articles;
    }

    public void setArticles(Article[] articles) {
        this.articles = articles;
    }


    private String caption;
    private Uri src, fsze;

    public Slide() {
        this.caption = "";
        this.src = Uri.parse("");
        this.fsze = Uri.parse("");
    }

    public Slide(Parcel p) {
        readFromParcel(p);
    }

    public String getCaption() {
        return caption;
    }

    public Uri getFsze() {
        return this.fsze;
    }

    public Uri getSrc() {
        return this.src;
    }

    /**
     * A null argument leaves the current value in place; the same holds for setFsze and setSrc.
     */
    public void setCaption(String caption) {
        if (caption != null) {
            this.caption = caption;
        }
    }

    public void setFsze(String fsze) {
        if (fsze != null) {
            this.fsze = Uri.parse(fsze);
        }
    }

    public void setSrc(String src) {

        if (src != null) {
            this.src = Uri.parse(src);
        }
    }

    @Override
    public String toString() {
        return "Slide [artIds=" + articlesId + " src=" + src + ", fsze=" + fsze + ", caption=" + caption + "]";
    }

    public String getFszeFullPath() {
        // Plain string concatenation with no separator added: the result is the current context's
        // output folder followed directly by fsze.
        return VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + getFsze().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel p) {
        this.src = Uri.parse(p.readString());
        this.fsze = Uri.parse(p.readString());
        this.caption = p.readString();
        this.articlesId = p.createIntArray();

        // readArray returns null when a null array was written, and then articles stays null.
        // Otherwise the Object[] is copied into a typed Article[].
        Object[] objs = p.readArray(Article.class.getClassLoader());
        if (objs != null) {
            this.articles = Arrays.copyOf(objs, objs.length, Article[].class);
        }
    }

    /**
     * The write order here must match readFromParcel field for field, or the values are read into
     * the wrong fields.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.src.toString());
        p.writeString(this.fsze.toString());
        p.writeString(this.caption);
        p.writeIntArray(this.articlesId);
        p.writeArray(this.articles);
    }

    public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {
        public Slide createFromParcel(Parcel in) {
            return new Slide(in);
        }

        public Slide[] newArray(int size) {
            return new Slide[size];
        }
    };


}
