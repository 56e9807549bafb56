/*
 * Reads bundled assets into memory as raw bytes, as a String decoded with the platform default
 * charset, or as a decoded Bitmap, and empties directory trees. getASCII and getBitmap build on
 * getBinary and return null when the asset cannot be opened.
 */
package com.quasaro.reha.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Files {
	public static byte[] getBinary(Context ctx, String filename) {
		AssetManager am = ctx.getAssets();
		byte[] buffer = null;
		try {
			InputStream in;
			in = am.open(filename);
			int size = in.available();
			buffer = new byte[size];
			in.read(buffer);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	public static String getASCII(Context ctx, String filename) {
		byte[] buffer  = getBinary(ctx, filename);
		String content = null;
		if (buffer != null) {
			content = new String(buffer);
		}
		return content;
	}
	
	public static Bitmap getBitmap(Context ctx, String filename) {
		byte[] buffer = getBinary(ctx, filename);
		if (buffer != null)
			return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		else
			return null;
	}

	/**
	 * Recurses into subdirectories before deleting them so they are empty when delete runs. The
	 * directory passed in is itself kept.
	 */
	public static void cleanTemp(String TPath) {
		File Tpath = new File(TPath);
		File[] SubFiles = Tpath.listFiles();
		
		for (File inputFile : SubFiles) {
			if (inputFile.isDirectory())
				cleanTemp(inputFile.getAbsolutePath());
			inputFile.delete();
		}
	}
}
