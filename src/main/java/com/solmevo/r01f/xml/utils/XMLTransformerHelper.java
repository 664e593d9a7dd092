/*
 * Applies an XSL stylesheet to an XML document, both read from streams, and writes the result to
 * an output stream, with optional string parameters handed to the stylesheet. The one static
 * method builds a new TransformerFactory and Transformer on each call and keeps no fields, so
 * calls share no state. Factory and stylesheet configuration failures are turned into
 * TransformerException, so callers handle a single checked type. A main method runs a sample
 * search-response document through a stylesheet file with three parameters, then prints the output
 * and the elapsed time.
 */
package com.solmevo.r01f.xml.utils;

import com.solmevo.r01f.file.ResourcesLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Clase auxiliar para transformacion de XMLs y XSL.
 * 
 */
public class XMLTransformerHelper
{
  /**
   * Aplicar una transformacion XSL sobre un XML
   * @param pXmlIs input stream del XML
   * @param pXslIs input stream con el XSL
   * @param transformerParams parametros que se pasan al transformador (puede ser null)
   * @param pOutXmlOs output stream con el resultado de la transformación
   * @throws TransformerException
   */
  public static void applyXSLtoXML(InputStream pXmlIs,InputStream pXslIs,Properties transformerParams,OutputStream pOutXmlOs) 
  throws TransformerException
  {
	  // The sources and result only wrap the caller's streams; this method never closes or flushes
	  // them, so the caller keeps ownership and must close them after the call returns.
	  StreamSource xslSrc = new StreamSource(pXslIs);
	  StreamSource xmlSrc = new StreamSource(pXmlIs);
	  StreamResult xmlDst = new StreamResult(pOutXmlOs);
	  
	  try
	  {
		  // A new factory on each call means no Transformer is reused, so every call compiles the
		  // stylesheet again.
		  TransformerFactory tranformerFactory = TransformerFactory.newInstance();
		  // Stylesheet errors reach the caller instead of being printed and passed over
		  tranformerFactory.setErrorListener(new ErrorListener() {
			  // Warnings are only printed to standard error, and the transformation carries on.
			  public void warning(TransformerException ex) {System.err.println(ex.getMessageAndLocation());}
			  // Rethrowing here stops stylesheet compilation or the transformation at the first
			  // recoverable error, and the exception reaches the caller through the throws clause.
			  public void error(TransformerException ex) throws TransformerException {throw ex;}
			  public void fatalError(TransformerException ex) throws TransformerException {throw ex;}
		  });
		  // The stylesheet stream is read and compiled here, before any parameter is set; a
		  // malformed stylesheet fails at this point with a TransformerConfigurationException.
		  Transformer transformer = tranformerFactory.newTransformer(xslSrc);
		  
		  //-- Pasarle los parametros
		  if (transformerParams != null)
		  {
			// Raw types are used, so each key and value is cast to String below; a Properties
			// entry put with a non-String key or value would fail with ClassCastException.
			Iterator it = transformerParams.entrySet().iterator();
			while (it.hasNext()) 
			{
				Map.Entry me = (Map.Entry) it.next();
				// Each entry becomes a global stylesheet parameter with the same name; for
				// example, the entry language=es reaches a stylesheet param named language.
				// Parameters must be set before transform is called to take effect.
				transformer.setParameter((String) me.getKey(), (String) me.getValue());
			}
		  }
		  //-- transformacion
		  transformer.transform(xmlSrc, xmlDst);
  	}
  	catch (TransformerConfigurationException tfCfgEx)
  	{
  		// The trace goes to standard output, not standard error, before the exception is rethrown.
  		tfCfgEx.printStackTrace(System.out);
  		// TransformerConfigurationException is already a TransformerException; wrapping it keeps
  		// the original as the cause. TransformerExceptions thrown by transform itself are not
  		// caught and pass through unwrapped.
  		throw new TransformerException(tfCfgEx);
  	}
  	catch (TransformerFactoryConfigurationError tfCfgErr)
  	{
  		// TransformerFactoryConfigurationError is an Error raised when no factory implementation
  		// can be created; it is wrapped so that callers do not need to catch an Error.
  		tfCfgErr.printStackTrace(System.out);
  		throw new TransformerException(tfCfgErr);
  	}
  }
  
  // testing....
  public static void main(String[] args)
  {
	try
	{
		long t1 = System.currentTimeMillis();
		// Raising this repeats the whole parse and transform, and the elapsed time printed below
		// covers all repetitions together.
		int testTimes = 1;
		
		for (int times=0; times < testTimes; times++)
		{
			// An absolute file path, handed to ResourcesLoader to open the stylesheet.
			String xslDecorator = "D:/tools/workspaces/r01/r01hClasses/html/AVComun/SearchResult/xsl/r01gFullTextSearchResult.xsl";
			
			// A sample search response whose hit and warning elements sit in a namespace bound to
			// the autn prefix; the stylesheet has to match that namespace for the hits to be
			// selected.
			String xml = "<?xml version='1.0' encoding='ISO-8859-1' ?>"+
						 "<autnresponse xmlns:autn=\'http://schemas.autonomy.com/aci/\'>"+
						 "<action>QUERY</action>"+
						 "<response>SUCCESS</response>"+
						 "<responsedata>"+
						 "<autn:numhits>10</autn:numhits>"+
						 "<autn:totalhits>632</autn:totalhits>"+
						 "<autn:hit><autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/memoria/memoria_profesorado/es_mem_prof/adjuntos/Memoria_Academica_Curso_2004-05.pdf</autn:reference>"+
						 "   <autn:section>9</autn:section>"+
						 "  <autn:weight>88.15</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "   <autn:database>gestion_euskadi_db</autn:database>"+
						 "       <autn:title>Memoria 2004-2005</autn:title></autn:hit>"+
						 "<autn:hit>"+
						 "     <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/organo/ccqss_organos_gobierno/es_organos/organos_de_gobierno.html</autn:reference>"+
						 "      <autn:section>0</autn:section>"+
						 "  <autn:weight>83.82</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "   <autn:database>gestion_euskadi_db</autn:database>"+
						 "       <autn:title>\u00d3RGANOS DE GOBIERNO El Gobierno de la Facultad en cuanto ...</autn:title></autn:hit>"+
						 "<autn:hit>  <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/normativa/vg_consejosocial_reglamento_re/eu_regla/adjuntos/LOU21dic2001.pdf</autn:reference>"+
						 "    <autn:section>20</autn:section>"+
						 " <autn:weight>83.82</autn:weight>"+
						 "    <autn:links>GOBIERNO</autn:links>"+
						 "       <autn:database>gestion_euskadi_db</autn:database>"+
						 "       <autn:title>Page 1 463 El Pleno del Congreso de los Diputados, ...</autn:title></autn:hit>"+
						 "<autn:hit>"+
						 "        <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/normativa/vg_consejosocial_reglamento_re/es_regla/adjuntos/LOU21dic2001.pdf</autn:reference>"+
						 "    <autn:section>20</autn:section>"+ 
						 "     <autn:weight>83.82</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+ 
						 "       <autn:database>gestion_euskadi_db</autn:database>"+ 
						 "   <autn:title>Page 1 463 El Pleno del Congreso de los Diputados, ...</autn:title></autn:hit>"+
						 "<autn:hit>"+ 
						 "    <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/memoria/memoria_profesorado/es_mem_prof/adjuntos/Memoria_Academica_Curso_2004-05.pdf</autn:reference>"+ 
						 "       <autn:section>8</autn:section>"+
						 "  <autn:weight>82.29</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+ 
						 "   <autn:database>gestion_euskadi_db</autn:database>"+
						 "       <autn:title>Memoria 2004-2005</autn:title></autn:hit>"+
						 "<autn:hit> <autn:reference>http://www.portal-a.example/contenidos/contratacion/k282006/eu_k282006/adjuntos/PLEGU TEKNIKOA ERDERAZ.doc</autn:reference>"+
						 "  <autn:section>3</autn:section>"+
						 "  <autn:weight>80.89</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "       <autn:database>euskadi_db</autn:database>"+ 
						 "   <autn:title>Lehiaketa Publikoa, esparru sozioekonomiko pribatuko jarduera-eremuetan ohikoak diren euskarazko eta elebidun testu eta agiri-dokumentuen banku telematikoa sortzeko.</autn:title></autn:hit>"+
						 "<autn:hit> <autn:reference>http://www.portal-a.example/contenidos/contratacion/km_2006_080/eu_2006_080/adjuntos/PBT.DOC</autn:reference>"+ 
						 "    <autn:section>3</autn:section>"+
						 "      <autn:weight>80.89</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "       <autn:database>euskadi_db</autn:database>"+ 
						 "   <autn:title>Bilboko Bizkaia Plaza eraikinean segurtasun eta kontrol-sistemak eskuratu eta instalatzea</autn:title></autn:hit>"+
						 "<autn:hit>"+
						 "     <autn:reference>http://www.portal-a.example/contenidos/contratacion/13a_06_mejoracalidad_aire/eu_15035/adjuntos/tecnicas13a_06.doc</autn:reference>"+
						 "      <autn:section>4</autn:section>"+
						 "  <autn:weight>80.89</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "   <autn:database>euskadi_db</autn:database>"+
						 "       <autn:title>PLIEGO DE PRESCRIPCIONES T\u00c9CNICAS PARA LA ELABORACI\u00d3N DE PLANES DE ...</autn:title></autn:hit>"+
						 "<autn:hit>"+
						 "        <autn:reference>http://www.portal-a.example/contenidos/contratacion/13a_06_mejoracalidad_aire/es_15035/adjuntos/tecnicas13a_06.doc</autn:reference>"+
						 "      <autn:section>4</autn:section>"+ 
						 "  <autn:weight>80.89</autn:weight>"+
						 "    <autn:links>GOBIERNO</autn:links>"+
						 "       <autn:database>euskadi_db</autn:database>"+ 
						 "       <autn:title>PLIEGO DE PRESCRIPCIONES T\u00c9CNICAS PARA LA ELABORACI\u00d3N DE PLANES DE ...</autn:title></autn:hit>"+
						 "<autn:hit>"+ 
						 "        <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/informacion/vg_consejosocial_presentacion_/es_presen/presen_orga.html</autn:reference>"+
						 "  <autn:section>0</autn:section>"+
						 "      <autn:weight>80.89</autn:weight>"+
						 "        <autn:links>GOBIERNO</autn:links>"+
						 "       <autn:database>gestion_euskadi_db</autn:database>"+ 
						 "   <autn:title>\u00d3RGANOS DE GOBIERNO RECTOR CONSEJO DE DIRECCI\u00d3N JUNTA DE GOBIERNO ...</autn:title></autn:hit>"+
						 "<autn:warning>The language type provided has not been set in configuration, and so the default will have been used</autn:warning>"+
						 "<autn:warning>At least one of the fields on which a combine operation has been requested does not exist</autn:warning></responsedata></autnresponse>";

			// These three entries are passed to the stylesheet as parameters by applyXSLtoXML.
			Properties props = new Properties();
			props.setProperty("contentsPageUrl","/url de la pagina/");
			props.setProperty("language","es");
			props.setProperty("queryText","gobierno");
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The document is turned into bytes with the platform default charset, and the parser
			// then reads those bytes using the encoding the XML declaration names.
			XMLTransformerHelper.applyXSLtoXML(new ByteArrayInputStream(xml.getBytes()),
											   ResourcesLoader.getResourceFileAsStream(xslDecorator),
								               props,
								               out);
			// The output bytes are decoded with the platform default charset before printing.
			System.out.println(new String(out.toByteArray()));
		}
		long t2 = System.currentTimeMillis();
		// Integer division truncates the seconds; for example, 2500 ms prints as "2sg - 2500msg".
		System.out.println("\r\n\r\nTime Elapsed: " + (t2 - t1)/1000 + "sg - " + (t2 - t1) + "msg");
  	}
  	catch(Exception pEx)
  	{
  		// Any failure, including a TransformerException from applyXSLtoXML, is only printed, so
  		// main always ends normally.
  		pEx.printStackTrace();
  	}
  	
  }  
  
}
