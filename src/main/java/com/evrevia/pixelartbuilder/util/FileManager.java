/*
 * Stores saves as serialized SavedData files with the .pab extension in a save folder under an app
 * folder on external storage, next to a gallery folder. Saving, duplicate checks and listing build
 * names the same way: the extension is appended when missing and the file sits directly in the
 * save folder. Each save, load and duplicate check first makes sure the folders exist.
 */
package com.evrevia.pixelartbuilder.util;

import android.os.Environment;

import com.evrevia.pixelartbuilder.data.SavedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage of all file read/write operation.
 * 
 */
public class FileManager {

	private static final String APP_FOLER = "/PixelArtBuilder";
	private static final String SAVE_FOLER = "/save";
	private static final String GALLERY_FOLER = "/gallery";

	public static final String EXTENSION = ".pab";

	public static String getRoot() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String getAppFolder() {
		return getRoot() + APP_FOLER;
	}

	public static String getSaveFolder() {
		return getAppFolder() + SAVE_FOLER;
	}

	public static String getGalleryFolder() {
		return getAppFolder() + GALLERY_FOLER;
	}

	/**
	 * The app folder is created first because mkdir does not create missing parents, so the save
	 * and gallery folders would fail without it.
	 */
	public static void createFolderIfNotExists() {
		File appFolder = new File(getAppFolder());
		if (!appFolder.exists()) {
			appFolder.mkdir();
		}

		File saveFolder = new File(getSaveFolder());
		if (!saveFolder.exists()) {
			saveFolder.mkdir();
		}

		File galleryFolder = new File(getGalleryFolder());
		if (!galleryFolder.exists()) {
			galleryFolder.mkdir();
		}

	}

	public static void savePixels(SavedData data) throws Exception {
		createFolderIfNotExists();

		String name = data.getName();
		if (!name.endsWith(EXTENSION)) {
			name = name + EXTENSION;
		}

		File file = new File(getSaveFolder() + "/" + name);

		// FileOutputStream truncates an existing file, so saving under an existing name overwrites
		// it.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(data);
			os.close();
		} finally {
			// Closing os also closes fos; the finally still closes fos when writeObject throws.
			fos.close();
		}

	}

	/**
	 * fileName is opened as given, not joined with the save folder.
	 */
	public static SavedData loadData(String fileName) throws Exception {
		createFolderIfNotExists();
		FileInputStream fis = new FileInputStream(fileName);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String className = desc.getName();
					// Only SavedData, int[][] and int[] class descriptors are accepted; any other
					// class in the stream throws InvalidClassException before it is loaded.
					if (!className.equals(SavedData.class.getName()) && !className.equals("[[I")
							&& !className.equals("[I")) {
						throw new InvalidClassException(className, "Unexpected class in save file");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in save file");
				}
			};
			SavedData data = (SavedData) ois.readObject();
			ois.close();

			return data;
		} finally {
			fis.close();
		}
	}

	public static boolean isDuplicatedFile(String fileName) {

		createFolderIfNotExists();
		String s = fileName;
		if (!fileName.endsWith(EXTENSION)) {
			s += EXTENSION;
		}
		File f = new File(getSaveFolder() + "/" + s);
		return f.exists();

	}

	/**
	 * Returns bare file names, not paths; since loadData opens its argument as given, loading one
	 * needs getSaveFolder() prepended.
	 */
	public static List<String> listSavedFiles() {
		List<String> names = new ArrayList<String>();
		File saveDir = new File(getSaveFolder());
		File[] files = saveDir.listFiles();
		// listFiles() returns null when the save folder does not exist yet
		if (files == null) {
			return names;
		}
		for(File file : files){
			
			if(file.getName().endsWith(EXTENSION))
				names.add(file.getName());
			
		}
		return names;
	}

}
