package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Extrae los ficheros y directorios de un arbol de directorios
 */
public class DirectoryExtractor {

	private final File _root;

	public DirectoryExtractor(String rootPath) {
		_root = new File(rootPath);
	}
	/**
	 * @param filter el filtro
	 * @return los ficheros y directorios bajo la raiz (a cualquier profundidad) que acepta el filtro
	 */
	public Collection getFilesAndDirectories(FileFilter filter) {
		// Depth-first, pre-order: a directory is added before its contents.
		Collection found = new ArrayList();
		_extract(_root,filter,found);
		return found;
	}
	private static void _extract(File dir,FileFilter filter,Collection found) {
		File[] children = dir.listFiles();
		// listFiles gives null for a non-directory or unreadable path, which is skipped rather
		// than reported.
		if (children == null) return;
		for (File child : children) {
			// Filtering and descent are independent: a directory the filter rejects is still
			// searched.
			if (filter.accept(child)) found.add(child);
			if (child.isDirectory()) _extract(child,filter,found);
		}
	}
}
