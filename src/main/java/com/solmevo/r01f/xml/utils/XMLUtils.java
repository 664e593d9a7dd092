package com.solmevo.r01f.xml.utils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Clase para diversas funciones XML
 * 
 */
public final class XMLUtils
{
	private static final Pattern DECLARED_ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)");
	/**
	 * @param xml un XML como texto
	 * @return la codificacion que nombra su declaracion, o UTF-8 (la de XML) si no nombra ninguna:
	 *         la que usa el parser para leer sus bytes
	 */
	public static Charset getDeclaredCharset(final String xml)
	{
		Matcher declaredEncoding = DECLARED_ENCODING.matcher(xml);
		return Charset.forName(declaredEncoding.find() ? declaredEncoding.group(1) : "UTF-8");
	}
	/**
	 * Serializa un document XML
	 * @param xmlDoc document XML
	 * @return	String con el XML resultante
	 */
	public static String write(final Document xmlDoc,String outEncoding)
	{
		//-- Validaciones de precondiciones
		if (xmlDoc == null) return null;

		// Only the root element is serialized, so comments, processing instructions and the
		// doctype around it at document level are dropped.
		return write(xmlDoc.getDocumentElement(),outEncoding);
	}
	/**
	 * Serializa un nodo XML
	 * @param xmlNode nodo XML
	 * @return String con el XML resultante
	 */
	public static String write(final Node xmlNode,String outEncoding)
	{
		//-- Validaciones de precondiciones
		if (xmlNode == null) return null;


		//-- Serializacion
		try
		{
			return XMLSerializerHelper.getOuterXML(xmlNode,outEncoding);
		}
		catch (TransformerException tEx)
		{
			// On failure an error text is returned instead of XML, so callers cannot tell it apart
			// from real output without checking its content.
			return "Error al pasar el nodo DOM a String XML: " + tEx.toString();
		}
	}
	/**
	 * @param n nodo a comprobar
	 * @return TRUE si el nodo es un nodo de texto, false en otro caso.
	 */
	public static boolean isTextNode(final Node n)
	{
		//-- Validaciones de precondiciones
		if (n == null) return false;

		short nodeType = n.getNodeType();
		// Both plain text and CDATA sections count as text; other node types, such as entity
		// references, do not.
		if ((nodeType == Node.CDATA_SECTION_NODE) || (nodeType == Node.TEXT_NODE))
		{
			return true;
		}
		return false;
	}

  /**
   * Formate un XML sin tags
   * @param nonTagFormatedXML el XML sin formatear
   * @return el XML formateado
   */
  public static String getTagFormatedXML(final String nonTagFormatedXML,String outEncoding) throws TransformerException
  {
    Document doc = null;
    //-- document builder
    DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
    
    dfactory.setIgnoringComments(true);//ignore comments
    
	String interm = nonTagFormatedXML;
		
	// The input's own prolog, in whatever spelling, is cut: another one is prepended below
	if (nonTagFormatedXML.trim().startsWith("<?xml"))
	{
	  interm = nonTagFormatedXML.substring(nonTagFormatedXML.indexOf("?>") + 2);
	}

	dfactory.setNamespaceAware(true);

    try
    {
    	//-- no resolver entidades externas
    	dfactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
    	// These features turn off external entity resolution during the parse; setFeature throws
    	// ParserConfigurationException when the parser does not support them, and that is reported
    	// below.
    	dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

    	// Parsed from characters: the prolog's encoding does not apply to them
    	InputSource is = new InputSource(new StringReader(new StringBuffer("<?xml version='1.0' encoding='ISO-8859-1'?>").append(interm).toString()));
    	
      	//-- document builder
    	doc = dfactory.newDocumentBuilder().parse(is);
    }
    catch (ParserConfigurationException pcEx)
    {
      throw new TransformerException("Error en la configuracin del parser XML: " + pcEx.toString());
    }
    catch (SAXException saxEx)
    {
      throw new TransformerException("Error en el parseo SAX: " + saxEx.toString());
    }
    catch (IOException ioEx)
    {
      throw new TransformerException("Error en el parseo SAX: " + ioEx.toString());
    }
    // Serialized as write does, but a serializer error reaches the caller instead of being
    // returned as text.
    String salida = XMLSerializerHelper.getOuterXML(doc.getDocumentElement(),outEncoding);
    // This assumes the serializer output begins with a UTF-8 prolog of exactly this length; with
    // another outEncoding or a differently quoted declaration the cut lands mid-text.
    String salidaOut = salida.substring("<?xml version='1.0' encoding='UTF-8'?>".length());
    // Skipping to the first '<' removes any leftover characters between the declaration and the
    // root tag; when no '<' remains, indexOf returns -1 and substring throws.
    salidaOut = salidaOut.substring(salidaOut.indexOf("<"));
    return salidaOut;
  }
  
  public static void main(String[] args)
  {
	  try
	  {
	  long t1 = System.currentTimeMillis();
	  int testTimes = 1;
	  for (int times=0; times < testTimes; times++)
	  {
		String peticionPagoXML = "<peticionPago><expedienteAsociado></expedienteAsociado><entidadSIPCA></entidadSIPCA><imagenes><imagen id='1'><url><![CDATA[http://www.pagos.example/mipago/images/p72EJGVbilingueSmall.gif]]></url></imagen></imagenes><importe>1.11</importe><gastoGV>false</gastoGV><emisor><codigoPostal>010001</codigoPostal><nombreCastellano>Gobierno Vasco - Juventud y Acci\u00f3n Comunitaria</nombreCastellano><nombreEuskera>Eusko Jaurlaritza - Juventud y Acci\u00f3n Comunitaria</nombreEuskera><calle>Calle</calle><municipio>Municipio</municipio><cif>04833001</cif><territorio>Territorio</territorio><codigo>04833001-501</codigo></emisor><descripcion><castellano>Juventud</castellano><euskera>Juventud</euskera></descripcion><presentacion><instance>1</instance><conformidad>true</conformidad><idioma>ES</idioma><entidadesFinancieras><entidadFinanciera def='false' id='2095'/><entidadFinanciera def='false' id='2101'/><entidadFinanciera def='false' id='2097'/></entidadesFinancieras><mediosPago><medioPago def='false' id='02'/></mediosPago></presentacion><exentoPago>false</exentoPago><conceptosPeticionPago><conceptoPeticionPago><ivaRepercutido>false</ivaRepercutido><castellano>Juventud</castellano><tipoIVA>0.0</tipoIVA><importe>1.11</importe><baseImponible>0.0</baseImponible><numeroLinea>1</numeroLinea><euskera>Juventud</euskera></conceptoPeticionPago></conceptosPeticionPago><identificacion>111111</identificacion><modoPago>0</modoPago><referencia>0000000000047</referencia><informarSIPCA>false</informarSIPCA><mensajes><mensaje><castellano>El pago de esta liquidaci\u00f3n se acredita mediante validaci\u00f3n mec\u00e1nica o justificante del ingreso de la Entidad Financiera colaboradora</castellano><euskera>Kitapen honen ordainketa balioztatze mekanikoaren bitartez egiaztatzen da, edota Finantza-erakunde laguntzaileak egindako diru sarreraren ziurtagiriaren bidez</euskera></mensaje></mensajes><aplicacion codigo='p72'><castellano>E_Pasarela de Pagos</castellano><euskera>Pasarela de Pagos</euskera><imagen id='1'><url><![CDATA[http://www.pagos.example/mipago/images/p72EJGVbilingueSmall.gif]]></url></imagen><responsable>Persona Ejemplo (Proveedor)</responsable></aplicacion><fechaLimitePago>11/11/2011</fechaLimitePago><protocolo><urlVuelta><![CDATA[http://www.pagos.example]]></urlVuelta><urlValidacion><![CDATA[http://www.pagos.example/p72/p72ppaServlet?module=if]]></urlValidacion><pagoID>048330015010000000000047111111111</pagoID><urlResultado><![CDATA[http://www.pagos.example/p72/p72ppaServlet?module=if]]></urlResultado></protocolo></peticionPago>";
		// A null outEncoding is passed straight through to the serializer.
		System.out.println(getTagFormatedXML(peticionPagoXML,null));
	  }
	  long t2 = System.currentTimeMillis();
		System.out.println("\r\n\r\nTime Elapsed: " + (t2 - t1)/1000 + "sg - " + (t2 - t1) + "msg");
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
  }
}
