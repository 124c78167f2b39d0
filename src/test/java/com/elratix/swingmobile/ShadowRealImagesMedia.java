package com.elratix.swingmobile;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own shadow of MediaStore.Images.Media hands back a blank 100x100 bitmap for any
 * URI, so a photo that the camera wrote never reaches the app. This one reads the picture at the
 * URI, as the framework does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowRealImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri url) throws IOException {
        try (InputStream input = resolver.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
