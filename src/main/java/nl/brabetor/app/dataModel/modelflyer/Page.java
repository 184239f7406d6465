/*
 * A flyer page image, parcelled exactly like ModelImageMediaDto as one URL string. Its own CREATOR
 * makes unparcelling give a Page rather than the base type.
 */
package nl.brabetor.app.dataModel.modelflyer;

import android.os.Parcel;

import nl.brabetor.app.dataModel.ModelImageMediaDto;

/**
 * One image rendition of a flyer page, by its URL.
 */
public class Page extends ModelImageMediaDto {
    protected Page(Parcel in) {
        super(in);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
