package com.solmevo.r01f.file;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Recorre en profundidad un arbol de directorios avisando al listener de cada directorio
 * (al entrar y al salir) y de cada fichero; el directorio raiz no se notifica
 */
public class DirectoryWalker {

	private final DirectoryWalkerEventListener _listener;
	private final Deque<Iterator<File>> _entries = new ArrayDeque<Iterator<File>>();
	private final Deque<File> _dirs = new ArrayDeque<File>();

	public DirectoryWalker(String rootPath,DirectoryWalkerEventListener listener) {
		_listener = listener;
		// The root is pushed but never announced. Its exit event is also suppressed, because _dirs
		// is empty after it is popped.
		_enter(new File(rootPath));
	}
	/**
	 * @return true si queda algun fichero o directorio por recorrer
	 */
	public boolean hasNext() {
		// hasNext pops finished directories and fires their exit events, so calling it has side
		// effects.
		_exitFinishedDirs();
		return !_entries.isEmpty();
	}
	/**
	 * @return el siguiente fichero o directorio, ya notificado al listener
	 */
	public File next() {
		if (!hasNext()) throw new NoSuchElementException();
		File entry = _entries.peek().next();
		if (entry.isDirectory()) {
			// enteringDirectory fires before any of the directory's children. exitingDirectory
			// fires from a later hasNext, once they are used up.
			_listener.enteringDirectory(entry);
			_enter(entry);
		} else {
			_listener.file(entry);
		}
		return entry;
	}
	private void _enter(File dir) {
		File[] children = dir.listFiles();
		// An unreadable path or a non-directory is treated as empty.
		if (children == null) children = new File[0];
		// Sorted so the walk order is stable. File compares by path name.
		Arrays.sort(children);
		_dirs.push(dir);
		_entries.push(Arrays.asList(children).iterator());
	}
	private void _exitFinishedDirs() {
		while (!_entries.isEmpty() && !_entries.peek().hasNext()) {
			_entries.pop();
			File dir = _dirs.pop();
			if (!_dirs.isEmpty()) _listener.exitingDirectory(dir);
		}
	}
}
