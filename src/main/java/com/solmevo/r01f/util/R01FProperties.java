package com.solmevo.r01f.util;

import com.solmevo.r01f.xmlproperties.XMLProperties;

/**
 * <p>
 * Utilidades para la gestion de propiedades.
 * </p>
 */
public class R01FProperties extends XMLProperties {

	/**
	 * Devuelve la ruta donde se encuentra una determinada imagen de la aplicación.
	 * @param appCode
	 * @param image Clave de la imagen
	 * @return Url de la imagen.
	 */
	public static String getImage(final String appCode, final String image) {
		// A missing root or directory property is replaced by an empty string, but a missing image
		// key is appended as the text null.
		String htmlRootPath = XMLProperties.getProperty(appCode, "webApps/htmlRootPath");
		String imagesDir = XMLProperties.getProperty(appCode, "webApps/imagesDir");

		String imagePath = new StringBuffer(htmlRootPath == null ? "" : htmlRootPath).append(imagesDir == null ? "" : imagesDir).append(XMLProperties.getProperty(appCode, new StringBuffer("webApps/images/").append(image).toString())).toString();
		return imagePath;
	}

	/**
	 * Devuelve la ruta donde se encuentra un determinado script de la aplicación.
	 * @param appCode
	 * @param script Clave del script.
	 * @return Url del script.
	 */
	public static String getScript(final String appCode, final String script) {
		// Same composition as images: root path, then scripts directory, then the value of
		// webApps/scripts/ plus the key.
		String htmlRootPath = XMLProperties.getProperty(appCode, "webApps/htmlRootPath");
		String scriptsDir = XMLProperties.getProperty(appCode, "webApps/scriptsDir");

		String scriptPath = new StringBuffer(htmlRootPath == null ? "" : htmlRootPath).append(scriptsDir == null ? "" : scriptsDir).append(XMLProperties.getProperty(appCode, new StringBuffer("webApps/scripts/").append(script).toString())).toString();
		return scriptPath;
	}

	/**
	 * Devuelve la ruta donde se encuentra una determinada hoja de estilos de la aplicación.
	 * @param appCode
	 * @param style Clave de la hoja de estilos.
	 * @return Url del css.
	 */
	public static String getStyle(final String appCode, final String style) {
		// Same composition as images, using the styles directory and webApps/styles/ plus the key.
		String htmlRootPath = XMLProperties.getProperty(appCode, "webApps/htmlRootPath");
		String stylesDir = XMLProperties.getProperty(appCode, "webApps/stylesDir");

		String stylePath = new StringBuffer(htmlRootPath == null ? "" : htmlRootPath).append(stylesDir == null ? "" : stylesDir).append(XMLProperties.getProperty(appCode, new StringBuffer("webApps/styles/").append(style).toString())).toString();
		return stylePath;
	}

	/**
	 * Devuelve la ruta donde se encuentra un determinado html de la aplicación.
	 * @param appCode 
	 * @param htmls Clave del html.
	 * @return Ruta del html.
	 */
	public static String getHtmls(final String appCode, final String htmls) {
		// Unlike the other lookups, no root path or directory is prepended; the configured value
		// is returned as is, or null when absent.
		String htmlPath = XMLProperties.getProperty(appCode, new StringBuffer("webApps/htmls/").append(htmls).toString());
		return htmlPath;
	}
}
