package com.solmevo.r01f.file;

import java.io.File;

/**
 * Recibe los eventos del recorrido de un arbol de directorios (DirectoryWalker)
 */
public interface DirectoryWalkerEventListener {
	/**
	 * Se entra en un directorio (antes de sus ficheros)
	 * @param theDirectory el directorio
	 */
	public void enteringDirectory(File theDirectory);
	/**
	 * Se sale de un directorio (despues de sus ficheros)
	 * @param theDirectory el directorio
	 */
	public void exitingDirectory(File theDirectory);
	/**
	 * Un fichero
	 * @param theFile el fichero
	 */
	public void file(File theFile);
}
