package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.util.TextCustomizer;
import com.solmevo.r01f.xml.utils.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  This class loads a properties file, customize it with variable values and
 * returns a String that is the result of the java properties file customized
 * 
 * <P>
 * The String is created parsing the reader (the reader should be the reader of a
 * properties files) and substitute the variables like $[varPrivate]$</P>
 *
 *
 * NOTE: The properties file should contain entries like the example one:
 * <code>-------------------------------------------</code>
 * <code>mi propiedad 1 = hola</code>
 * <code>mi propiedad 2 = $[var1]$ hola X</code>
 * <code>mi3= $[var2]$</code>
 * <code>mi4=hola</code>
 * <code>mi5=hola, hola</code>
 * <code>mi7=No existe la $variable$ expandida</code>
 * <code>-------------------------------------------</code>
 * 
 * The result of the XML properties customization should be something like this 
 * one:
 * <code>-------------------------------------------</code>
 * <code>mi propiedad 1 = hola</code>
 * <code>mi propiedad 2 = value2Substituted hola X</code>
 * <code>mi3= value2Substituted</code>
 * <code>mi4=hola</code>
 * <code>mi5=hola, hola</code>
 * <code>mi7=No existe la $variable$ expandida</code>
 * <code>-------------------------------------------</code>
 * 
 * The XML with the custom values should be a XML file based on this structure:
 * <code>
 * <properties>
 *      <property name="var1">value1Substituted</property>
 *      <property name="var2">value2Substituted</property>
 * </properties>
 *</code>
 */
public class XMLPropertiesCustomizer {
	
    /** Variables */
	private static transient final String VARIABLE_BEGIN = "$[";
    private static transient final String VARIABLE_END = "]$";
    
    /** Condiciones del tipo <!--#if{$var1$=='var2'} ... #endif--> */
    private static transient final String IF_BEGIN = "<!--#if";
    private static transient final String IF_END = "#endif-->";
    
    private String _appCode;
    
    private TextCustomizer _customizer = null;
    
    /**
     * Constructor
     *
     */
    public XMLPropertiesCustomizer() {
        _customizer = new TextCustomizer();
    }

    /**
     * Constructor 
     * @param appCode
     * @param keepNotMatchingIfs true si se deben conservar los ifs que no cumplan
     * 			 la condicion pasados por IF_BEGIN + "{" ... "}" + ENDIF
     */
    public XMLPropertiesCustomizer(String appCode, 
    					   boolean keepNotMatchingIfs) {
        // this() must run first so that _customizer exists before setKeepNotMatchingIfs is called
        // on it.
        this();
        _customizer.setKeepNotMatchingIfs(keepNotMatchingIfs);
        // Every vars set parsed by this instance gets this value as its "appCode" variable, unless
        // it is null.
        _appCode = appCode;
    }
    /**
     * Customiza las propiedades pasadas dentro de un reader con unos valores 
     * @param propsReader reader de locs propiedades a customizar
     * @param vars los valores de las variables por las que se deben customziar las propiedades 
     * @return el contenido de las propiedades customizadas
     */
    public String customize(Reader propsReader,
                            Properties vars)
    		 throws IOException {
        return _customizer.customize(propsReader,vars);
    }
    /**
     * Customiza las propiedades pasadas dentro de un reader con los valores leidos de un XML
     * @param propsReader reader de locs propiedades a customizar
     * @param varsXML XML con los valores con los que debe customizarse cada propiedad
     * @return el contenido de las propiedades customizadas como un String
     * @throws IOException si hay algun problema al acceder al reader que contiene las propiedades
     * @throws SAXException si hay algun problema al parsear el XML que contiene el inputStream
     */
    public String customize(Reader propsReader,
                            InputStream varsXML)
    		 throws IOException, 
    		 		SAXException {
        // The vars XML is parsed again on every call, so the "appCode" entry is added each time.
        Properties vars = parseVarsXMLFile(varsXML);
        return customize(propsReader,
                         vars);
    }

    /**
     * Carga las variables customizadas desde un file XML
     * 
     * @param varsXML XML con los valores con los que debe customizarse cada propiedad
     * @return un objeto properties con los valores de las variables
     * @throws SAXException si hay algun problema al parsear el XML que contiene el inputStream
     */
    public Properties parseVarsXMLFile(InputStream varsXML)
    						throws SAXException {
        // A new loader per call, because the loader keeps parse state in its fields and cannot
        // serve two parses at once.
        PropertiesValuesLoader propsLoader = new PropertiesValuesLoader(this,
        															    _appCode);
        Properties vars = propsLoader.load(varsXML);
        return vars;
    } 
    
    /**
     * Genera un String para debug informando de los valores de las variables
     * del properties 'vars' que se pasa como parametro 
     * @param vars propiedades
     * @return un string con informacion util para hacer debug sobre el objeto
     * 		   properties
     */
    public String composeVarsDebugInfo(Properties vars) {
        return _customizer.composeVarsDebugInfo(vars);
    }
    
    /**
     * Customiza las propiedades indicadas por el reader con el que se suministra
     * contra los valores pasados como properties
     * @param r detras de este reader esta el properties a customizar
     * @param vars los valores de las variables por las que deben sustituirse 
     * 		  en el properties
     * @return un String con el contenido del properties customizado
     * @throws IOException si no se puede acceder al properties a traves del reader
     */
    private String _doCustomizeProperties(Reader r,
                                        Properties vars) 
    		throws IOException {
        if (r == null) {
        	throw new IOException("El reader es null: No se puede customizar el fichero de propiedades!");
        }
        return _customizer.customize(r,
				                     vars);
    }    
    
    
    /**
     * Obtiene las propiedades de un xml con el formato:
     * <code>
     *     <properties>
     *         <property name="mi propiedad 1">hola</property>
     *         <property name="mi propiedad 2">hola X</property>
     *         <property name="mi propiedad 3">hola Y</property>
     *     </properties>
     * </code>
     *
     */    
    static class PropertiesValuesLoader extends DefaultHandler {
        private String PROPERTY_TAG = "property";
        private String PROPERTY_NAME_ATTR = "name";
        
        /**
         * Created in startDocument, so it stays null until a parse has begun.
         */
        private Properties _props;
        private String _theAppCode;
        private String _currPropertyName;
        /**
         * Non-null only while inside a property element that has a name attribute; characters()
         * collects text only then.
         */
        private StringBuffer _currPropertyValue;
        
        private final XMLPropertiesCustomizer _ownerCustomizer;
        
        /**
         * Constructor
         *
         */
        public PropertiesValuesLoader(XMLPropertiesCustomizer customizer) {
        	_ownerCustomizer = customizer;
        }
        public PropertiesValuesLoader(XMLPropertiesCustomizer customizer,
        							  String appCode) {
        	_ownerCustomizer = customizer;
        	_theAppCode = appCode;
        }
        /**
         * Carga las variables desde un InputStream en formato XML
         * @param is InputStream con el contenido XML
         */
        public Properties load(InputStream is) 
        		   throws SAXException {
        	// Cargar desde XML
        	_loadFromXML(is);
        	
        	// ... se añade el codigo de aplicación
        	if (_theAppCode != null) _props.put("appCode",_theAppCode);
        	
        	// .- Analizar si algún valor es una expresión con $[varName]$
        	//     y sustituir la expresion $[xxx]$ por su valor correspondiente en el props
        	Iterator it = _props.entrySet().iterator();
        	// appCode is added after the parse, so it overrides any property named appCode in the
        	// XML and can itself be referenced as $[appCode]$.
        	while(it.hasNext()) {
        		Map.Entry entry = (Map.Entry)it.next();
        		String currVar = (String)entry.getValue();
        		
        		// Comprobar si existe una expresión $[...]$ como parte del valor
        		String regExp = "\\$\\[([^]]*)\\]\\$";
        		Pattern pattern = Pattern.compile(regExp,
		            						      Pattern.DOTALL);
        		Matcher matcher = pattern.matcher(currVar);
        		// Every $[...]$ of the value is replaced; an unknown variable stays as it is
        		while (matcher.find()) {
        			// hay una expresion $[...]$ ... sustituirla por su valor
            		String varName = matcher.group(1);
            		// The referenced value is read as it is stored now; if it holds its own
            		// $[...]$, whether that is already expanded depends on the iteration order of
            		// the entries.
            		if (_props.getProperty(varName) != null) {
            			// ... cargar el valor del por su nombre como property
            			String varValue = _props.getProperty(varName);
                   		// Every occurrence of that one name is replaced, and quoteReplacement
                   		// keeps $ or \ in the value literal instead of treating them as group
                   		// references. Example: "$[x]$/$[x]$" with x="a" gives "a/a".
                   		currVar = currVar.replaceAll(new StringBuffer("\\$\\[").append(varName).append("\\]\\$")
                   														 .toString(),
                   									 Matcher.quoteReplacement(varValue));
                   		// Only an existing key is rewritten, so the entry set being iterated gains
                   		// no entries.
                   		_props.setProperty((String)entry.getKey(),currVar);
            		}
        		}
        	}
        	return _props;
        }
        public Properties load(String inXMLStr) throws SAXException {
        	// The string is encoded as the XML declaration says (UTF-8 if none), the charset the
        	// parser decodes it with.
        	load(new ByteArrayInputStream(inXMLStr.getBytes(XMLUtils.getDeclaredCharset(inXMLStr))));
        	return _props;
        }
        /**
         * Carga el contenido de un XML 
         * @param is InputStream con el XML
         * @throws SAXException si surge algun problema al parsear el XMl
         */
        private void _loadFromXML(InputStream is) 
        			throws SAXException {
            try {
                // A parser that does not support one of these features makes setFeature throw
                // before anything is parsed; that failure reaches the caller as a SAXException.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // No se resuelven entidades externas
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(is, 
                                this);
            } catch (ParserConfigurationException pcEx) {
                // Configuration and IO failures are rethrown as SAXException so callers handle a
                // single type; only the message is kept, not the cause.
                throw new SAXException(new StringBuffer("Error en la configuración del parser: ").append(pcEx.getMessage())
    	                                                                                    .toString());
            } catch (IOException ioEx) {
                throw new SAXException(new StringBuffer("Error de IO ").append(ioEx.getMessage())
                                                                        .toString());
            }
        }
    

        //////////////////////////////////////////////////////////////////////////////
        // DefaultHandler METHODS
        //////////////////////////////////////////////////////////////////////////////        
        @Override
		public void startDocument() {
            // A fresh Properties per document, so two parses with one loader never merge their
            // results.
            _props = new Properties();
        }
        @Override
        public void endDocument() {
        	// nothing
        }        
        @Override
        public void startElement(String namespaceURI,
                                 String lName,
                                 String qName,
                                 Attributes attrs) {
            String eName = lName; // element name
            if ("".equals(eName)) {
                eName = qName; // namespaceAware = false
            }
            // The match ignores case, so Property or PROPERTY tags count as well.
            if (eName.equalsIgnoreCase(PROPERTY_TAG)) {
                // A property element without a name attribute starts no capture; its text is
                // dropped and nothing is stored for it.
                if ((attrs != null) && (attrs.getValue(PROPERTY_NAME_ATTR) != null)) {
                	_currPropertyName = attrs.getValue(PROPERTY_NAME_ATTR);
                	_currPropertyValue = new StringBuffer();
                }
            }
        }
        @Override
        public void characters(char[] buf,
        					   int offset, 
        					   int len) {
            String text = new String(buf, offset, len);
            // SAX may deliver one text node, CDATA included, over several calls, hence the
            // appending; text outside a named property is dropped.
            if (_currPropertyValue != null) {
            	_currPropertyValue.append(text);
            }
        }
        @Override
        public void endElement(String namespaceURI,
                               String sName,
                               String qName) {
            String eName = sName; // element name
            if ("".equals(eName)) {
                eName = qName; // namespaceAware = false
            }
            if (eName.equalsIgnoreCase(PROPERTY_TAG)) {
            	// Name and value are trimmed, and a later property with the same name replaces an
            	// earlier one.
            	if (_currPropertyName != null) {
            		_props.setProperty(_currPropertyName.trim(),
            						   _currPropertyValue.toString().trim());						   
            	}
            }
        	// The reset runs for every end tag, so a child element inside a property clears the
        	// capture and that property is not stored.
        	_currPropertyName = null;
        	_currPropertyValue = null;
        }
    }
    
    /**
     * Programa de test
     * @param args
     */
    public static void main(String[] args) {
        try {
            XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer();
            
            // Sample template holding an #if block and variables in element text, in an attribute
            // and as a whole element body.
            String props = "<properties>\r\n" +
                               "    <!--#if{$var1$=='var1Value'}\r\n" +
            				   "    <miPropiedad>$[var1]$</miPropiedad>\r\n" +
            				   "    #endif-->\r\n" +
            				   "    <miPropiedad2 attr='$[var3]$'>\r\n" +
            				   "        <value>Esto es va1=$[var1]$' (sustituido)</value>\r\n" +
                               "    </miPropiedad2>\r\n" + 
                               "    <miXML>\r\n" +
                               "        $[varXML]$\r\n" +
                               "    </miXML>\r\n" +
                               "</properties>";
        
            Properties vars = new Properties();
            vars.setProperty("var1","var1Value");
            vars.setProperty("var2","var2Value");
            // These values feed only the first customize call; the second call uses the values
            // parsed from the XML below.
            vars.setProperty("varXML","<hola>\r\n\t<adios>by</adios>\r\n</hola>\r\n");
            
            String propsCustomizationsXML = "<propertiesCustomizations>\r\n" +
                                            "   <property name='var1'><![CDATA[var1Value]]></property>\r\n" +
                                            "   <property name='var2'><![CDATA[var2Value]]></property>\r\n" +
                                            "   <property name='var3'><![CDATA[var3Value]]></property>\r\n" +
                                            "   <property name='varXML'><![CDATA[Esto es un XML]]></property>\r\n" +
                                            "</propertiesCustomizations>";
            
            long t1 = System.currentTimeMillis();
            
            int testTimes = 1;
            for (int times=0; times < testTimes; times++) {
                Properties loadedVars = customizer.parseVarsXMLFile(new ByteArrayInputStream(propsCustomizationsXML.getBytes()));
                System.out.println(new StringBuffer("Variables: \r\n").append(customizer.composeVarsDebugInfo(loadedVars))
                                                                      .toString());
                System.out.println(customizer.customize(new StringReader(props),vars));
                System.out.println("\r\n\r\n\r\n\r\n--------------------------------------------------------------");
                System.out.println(customizer.customize(new StringReader(props),
                                   new ByteArrayInputStream(propsCustomizationsXML.getBytes())));
            }
            
            long t2 = System.currentTimeMillis();
            
            // Whole seconds by integer division, then the raw milliseconds.
            System.out.println(new StringBuffer("\r\n\r\nTime Elapsed: ").append((t2 - t1) / 1000)
            									     .append("sg - ")
                                                     .append(t2 - t1)
                                                     .append("msg")
                                                     .toString());


        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
