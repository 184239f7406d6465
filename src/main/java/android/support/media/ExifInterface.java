package android.support.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for com.android.support:exifinterface (not served from Maven Central), which Picasso 2.71828
 * still references (FileRequestHandler: new ExifInterface(String), getAttributeInt). Without Jetifier,
 * the platform class does the work.
 */
public class ExifInterface extends android.media.ExifInterface {
  public ExifInterface(String filename) throws IOException { super(filename); }
  public ExifInterface(InputStream in) throws IOException { super(in); }
}
