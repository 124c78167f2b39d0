/*
 * Holds an image's media id, file name and path. Images compare by path alone, and Android can
 * pass them between components as a Parcelable.
 */
package com.esafirm.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the device's media library: its media id, its file name and the absolute path of
 * its file.
 */
public class Image implements Parcelable {

    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, name, then path. Changing one
     * order without the other mixes up the values.
     */
    protected Image(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Two images are the same when they have the same file.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        // A null path equals only another null path. Id and name are ignored, so two images with
        // different ids but the same path are equal.
        return path != null ? path.equals(((Image) o).path) : ((Image) o).path == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares, so equal images get equal hashes. A null path
        // hashes to 0.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }

    /**
     * Rebuilds images through the Parcel constructor. Android looks up this static field by the
     * name CREATOR.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
