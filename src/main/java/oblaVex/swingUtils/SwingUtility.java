/*
 * Static helpers used across the app: view listener removal by API level, logging of script calls,
 * path and extension handling, asset copying, collection copying, camera bitmap loading with EXIF
 * rotation, biometric availability and resource scaling. The methods keep no state and do not
 * depend on one another, except that getBitmapFromCamera uses rotateImage.
 */
package oblaVex.swingUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;

import swingMain.classes.SwingActivity;

public class SwingUtility {
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener only exists from Jelly Bean on; older releases need the
        // deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

	public static void printMethodAndArgsOnConsole(String scriptName, String methodName, ArrayList<String> args){
		StringBuilder args_ = new StringBuilder();
		// An empty list logs "name (  )"; ["a","b"] logs name ( "a", "b" ).
		if(args.size()>0){
			for(String arg : args){
				if(args_.length()>0){
					args_.append(", ");
				}
				args_.append("\"");
				args_.append(arg);
				args_.append("\"");
			}
		}
		Log.d("SwingMobile", "[Script("+scriptName+")] "+methodName+" ( "+args_.toString()+" )");
	}

	public static String encodePathWithoutIllegalChar(String aPath){
		String fileName;
		// Takes the text after the last separator; with no separator lastIndexOf gives -1, so the
		// whole string is used.
		fileName = aPath.substring(aPath.lastIndexOf(File.separatorChar)+1);
		try {
			fileName = URLEncoder.encode(fileName, "UTF-8");
			// URLEncoder turns spaces into "+", so "my file.pdf" becomes "my%20file.pdf".
			fileName = fileName.replaceAll("\\+", "%20");
			aPath = aPath.replace(aPath.substring(aPath.lastIndexOf(File.separatorChar)+1), fileName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return aPath;
	}

	public static String getFileExtension(String aFileName){
		// With no dot the whole name is returned lowercased; "Doc.PDF" gives "pdf".
		return aFileName.substring(aFileName.lastIndexOf(".")+1).toLowerCase();
	}

	public static boolean copyWebPDFViewerLibFiles(SwingActivity aActivity, File aTargetFolder) {
		// listFiles is null when the folder is missing or unreadable; only then are the "pdf"
		// assets copied. An existing folder, even an empty one, returns true.
		File[] targetFiles = aTargetFolder.listFiles();
		if(targetFiles==null){
			return SwingAndroidAssetsManager.copyAssetFolder(aActivity.getAssets(), "pdf", aTargetFolder.getPath());
		}else{
			return true;
		}
	}

	public static void copySwingCollection(SwingCollection aFrom, SwingCollection aTo, Boolean aFilterBySelected){
		SwingCollectionItem item;
		for(int i=0;i<aFrom.size();i++){
			item = aFrom.getAt(i);
			// A null filter copies every item; otherwise only items whose selection flag equals
			// the filter are copied.
			if(aFilterBySelected==null || item.isSelected==aFilterBySelected.booleanValue()){
				aTo.addItem(item.key, item.value, item.isSelected);
			}
		}
	}

	public static Bitmap rotateImage(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The last argument enables filtering; a 90-degree turn swaps width and height.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	} 
	public static Bitmap getBitmapFromCamera(ContentResolver cr, Uri imageUri){
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(cr,imageUri);
			// A second stream is opened because the bitmap was decoded from the first; EXIF
			// orientation is read from it.
			InputStream is = cr.openInputStream(imageUri);
			if(is!=null){
				ExifInterface exif = new ExifInterface(is);
				// A missing tag yields 0, which falls to default and leaves the bitmap unrotated;
				// mirrored orientations are not handled either.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						bitmap = rotateImage(bitmap, 270);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						bitmap = rotateImage(bitmap, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						bitmap = rotateImage(bitmap, 90);
						break;
					default:
						break;
				}
			}
		} catch (IOException e) {
			// Any read failure, including a failed EXIF read after decoding, makes the result
			// null.
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static boolean canAuthenticateWithBiometrics(Context aContext){
		// Below Q the fingerprint API is used, and both enrolled fingerprints and detected
		// hardware are required.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
			FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(aContext);
			if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected()) {
				return true;
			}else{
				return false;
			}
		}else{
			BiometricManager biometricManager = BiometricManager.from(aContext);
			if (biometricManager != null) {
				// Only BIOMETRIC_SUCCESS counts; every other status means biometrics can't be
				// used.
				if(biometricManager.canAuthenticate()!= BiometricManager.BIOMETRIC_SUCCESS){
					return false;
				}else{
					return true;
				}
			}
			return false;

		}
	}

	public static BitmapDrawable getResourceDrawable(Context aContext, int aID, int aScaleWidth, int aScaleHeight){
		BitmapDrawable drawable;
		Bitmap buttonImage = BitmapFactory.decodeResource(aContext.getResources(), aID);
		if(buttonImage!=null){
			int width = buttonImage.getWidth();
			int height = buttonImage.getHeight();
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale((float) aScaleWidth / width, (float) aScaleHeight / height);
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(buttonImage, 0, 0, width, height, matrix, false);
			drawable = new BitmapDrawable(aContext.getResources(), resizedBitmap);
			return drawable;
		}else{
			// Null when the resource can't be decoded as a bitmap.
			return null;
		}
	}

}
