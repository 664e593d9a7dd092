package com.solmevo.r01f.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utilidades de ficheros
 */
public class FileUtils {
	/**
	 * Guarda el contenido de un stream en un fichero, creandolo o sobreescribiendolo
	 * @param file el fichero
	 * @param is el contenido
	 * @throws IOException si no se puede escribir
	 */
	public static void saveFile(File file,InputStream is) throws IOException {
		// Does not create missing parent directories and does not close is. The caller owns the
		// stream.
		Files.copy(is,file.toPath(),StandardCopyOption.REPLACE_EXISTING);
	}
}
