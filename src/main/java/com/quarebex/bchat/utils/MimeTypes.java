/*
 * Maps file names to MIME types, asking Android's MimeTypeMap first and then a local extension
 * table. It also maps MIME types to icon resource ids filled in by put.
 */
package com.quarebex.bchat.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

	  private Map<String, String> mMimeTypes =
	      new HashMap<String, String>();

	  private Map<String, Integer> mIcons =
	      new HashMap<String, Integer>();

	  public void put(String type, String extension, int icon) {
	    put(type, extension);
	    mIcons.put(type, icon);
	  }

	  public void put(String type, String extension) {
	    String s = extension.toLowerCase();
	    mMimeTypes.put(s, type);
	  }

	  public String getMimeType(String filename) {

	    String ext = FileUtils.getExtension(filename);
	    String mimetype = null;
	    if (ext.length() > 0) {

	      mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension( ext.substring(1) );

	      if(mimetype != null) {
	        return mimetype;
	      }

	    }

	    ext = ext.toLowerCase();

	    mimetype = mMimeTypes.get(ext);

	    if (mimetype == null) {
	      mimetype = "*/*";
	    }

	    return mimetype;
	  }

	  /**
	   * Icons are keyed by MIME type, not extension; 0 means none is registered.
	   */
	  public int getIcon(String mimetype) {

	    Integer iconResId = mIcons.get(mimetype);
	    return iconResId == null ? 0 : iconResId.intValue();

	  }
}
