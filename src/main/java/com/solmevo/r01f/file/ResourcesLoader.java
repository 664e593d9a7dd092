package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Carga de recursos: primero del disco, despues del classpath
 */
public class ResourcesLoader {
	/**
	 * Devuelve un stream al recurso
	 * @param path path en disco o en el classpath
	 * @return el stream; null si no existe
	 */
	public static InputStream getResourceFileAsStream(String path) {
		File file = new File(path);
		try {
			// isFile excludes directories, which fall through to the classpath lookup.
			if (file.isFile()) return new FileInputStream(file);
		} catch (FileNotFoundException fnfEx) {
			return null;
		}
		// The leading slash makes Class.getResourceAsStream resolve from the classpath root, not
		// from this class's package.
		return ResourcesLoader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
	}
	/**
	 * Devuelve el fichero del recurso
	 * @param path path en disco o en el classpath
	 * @return el fichero (el de disco aunque no exista si no esta en el classpath)
	 */
	public static File getResourceFileAsFile(String path) {
		File file = new File(path);
		if (file.exists()) return file;
		URL url = ResourcesLoader.class.getResource(path.startsWith("/") ? path : "/" + path);
		// A resource inside a jar has no File, so the disk path is returned even though it does
		// not exist.
		if (url == null || !"file".equals(url.getProtocol())) return file;
		try {
			return new File(url.toURI());
		} catch (URISyntaxException uriEx) {
			return file;
		}
	}
}
