/*
 * Copies a tree of template files into a target tree, customizing each file's text with variables
 * read from an XML vars file. main reads the call parameters and either builds the template,
 * target and vars paths from each env and appCode pair or takes them as given, then calls
 * _customizeProperties for each run. That method checks the paths, loads the variables through
 * XMLPropertiesCustomizer (which also adds appCode) and drives a DirectoryWalker with
 * CustomizerDirWalkerEventListener. The listener keeps the current target path on a stack, pushed
 * when a directory is entered and popped when it is left, so each customized file lands in the
 * matching target subdirectory, with $ variables replaced in directory and file paths.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.FileUtils;
import com.solmevo.r01f.util.MainParamsParser;
import com.solmevo.r01f.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Stack;

/**
 * Clase que recibe como parametros un directorio de origen, uno destino y un properties con las variables a resolver
 * Para cada fichero del directorio origen abre el fichero y lo metamorfosea y lo guarda en el directorio destino
 */
public class XMLPropertiesCustomizerFileProcessor {
	
	/**
	 * Holds the walk state: the target path matching the directory being walked, and the stack of
	 * enclosing target paths. enteringDirectory and exitingDirectory must come in matching pairs
	 * for that path to stay right.
	 */
	private class CustomizerDirWalkerEventListener implements DirectoryWalkerEventListener {
		
		private String _targetDirPath = null;
		private XMLPropertiesCustomizer _propsCustomizer = null;
		private Properties _vars = null;
		private String _currTargetDirPath = null;
		/**
		 * Raw (unreplaced) target paths of the enclosing directories, one per entered directory
		 * that was not skipped.
		 */
		private Stack _prevTargetDirPaths = null;
		
		/**
		 * Leaves every field null, while the callbacks read the stack, the vars and the
		 * customizer, so they need a listener built with the three-argument constructor.
		 */
		public CustomizerDirWalkerEventListener() {
			// Nothing
		}
		
		public CustomizerDirWalkerEventListener(XMLPropertiesCustomizer customizer,
												Properties vars,
												String targetDirPath) {
			super();
			_propsCustomizer = customizer;
			_vars = vars;
			_targetDirPath = targetDirPath;
			// The walk starts at the target root; entering a directory "conf" from root "/out"
			// makes this "/out/conf".
			_currTargetDirPath = _targetDirPath;
			_prevTargetDirPaths = new Stack();
		}
		/**
		 * Entra en un directorio
		 * @param theDirectory directorio al que se entra
		 */
		@Override
		public void enteringDirectory(File theDirectory) {
			// Se ignoran las rutas de CVS
			if (theDirectory.getAbsolutePath().indexOf("CVS") > 0) return;
			
			// Saved so exitingDirectory can restore the parent path. The stored path keeps raw
			// names; the replaced form is used only for the directory on disk, and file() replaces
			// variables in its full path again.
			_prevTargetDirPaths.push(_currTargetDirPath);
		
			_currTargetDirPath = new StringBuffer(_currTargetDirPath).append(File.separator)
																	 .append(theDirectory.getName())
																	 .toString();
		
			// Antes de guardar la información crear el directorio sobre el filesystem 
			// (sustituyendo las variables que pueda haber en el directorio)
			String newDirPath = StringUtils.replaceVariableValues(_currTargetDirPath,
																  '$',
																  _vars);
			
			// mkdir makes only the last level, so the parent must already exist, as the target
			// root does after the checks in _customizeProperties.
			File newDir = new File(newDirPath);
			if (!(newDir.exists())) {
				newDir.mkdir();
			}		
		}
		/**
		 * Sale de un directorio
		 * @param theDirectory
		 */
		@Override
		public void exitingDirectory(File theDirectory) {
			// Same CVS test as in enteringDirectory, so a skipped directory neither pushed nor
			// pops and the stack stays paired.
			if (theDirectory.getAbsolutePath().indexOf("CVS") > 0) return;
			
			// Restores the path saved when this directory was entered.
			_currTargetDirPath = (String)_prevTargetDirPaths.pop();
		}
		
		/**
		 * Procesa un fichero
		 * @param theFile fichero a procesar
		 */
		@Override
		public void file(File theFile) {
			try {
				// indexOf > 0 matches "CVS" anywhere after the first character of the absolute
				// path, so files inside CVS directories and files whose names contain "CVS" are
				// skipped.
				if (theFile.getAbsolutePath().indexOf("CVS") > 0) return;
				
				// enviar al customizer de propiedades
				String currFileCustomized = _propsCustomizer.customize(new FileReader(theFile),
																	   _vars);
		
				// salida debug...
				System.out.println(new StringBuffer("- fichero: ").append(theFile.getAbsolutePath())
																	   .toString());
				
				// guardar el resultado
				String filePath = new StringBuffer(_currTargetDirPath).append(File.separator)
																	  .append(theFile.getName())
																	  .toString();
				// substituir las expresiones variables
				filePath = StringUtils.replaceVariableValues(filePath,
															 '$',
															 _vars);				
				// The customized text is turned into bytes with the platform default charset, as
				// FileReader also reads the template with it.
				FileUtils.saveFile(new File(filePath),
								   new ByteArrayInputStream(currFileCustomized.getBytes()));				
			} catch(FileNotFoundException fnfEx) {
				// Read or write errors are printed and the method returns normally, so one bad
				// file does not stop the listener.
				fnfEx.printStackTrace(System.out);
			} catch (IOException ioEx) {
				ioEx.printStackTrace(System.out);
			}			
		}
		
	} /* class CustomizerDirWalkerEventListener */
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {
		// Any exception from either mode is printed by the catch at the end, which ends the whole
		// run, so in the first mode the remaining env and appCode pairs are skipped.
		try {
            long t1 = System.currentTimeMillis();
            
            MainParamsParser mainParamsParser = new MainParamsParser();
            mainParamsParser.addParamDef("-appCode","Codigo de aplicacion",
            							 MainParamsParser.PARAM_TYPE_GENERAL,
            							 true);
			mainParamsParser.addParamDef("-env","Entorno (loc/sb_des/des/sb_pru/pru/pro)",
										 MainParamsParser.PARAM_TYPE_GENERAL,
										 true);
            mainParamsParser.addParamDef("-varsFile","Fichero XML con los valores de las variables",
                                         MainParamsParser.PARAM_TYPE_ALFANUMERIC,
                                         false);
            mainParamsParser.addParamDef("-targetDir","Directorio donde dejar los ficheros customizados",
                                         MainParamsParser.PARAM_TYPE_ALFANUMERIC,
                                         false);
            mainParamsParser.addParamDef("-templatesDir","Directorio donde se encuentran los ficheros 'plantilla'",
                                          MainParamsParser.PARAM_TYPE_ALFANUMERIC,
                                          false);
            mainParamsParser.addParamDef("-keepNotMatchingIfs","Devolver las condiciones if que no se cumplan",
					  					 MainParamsParser.PARAM_TYPE_BOOLEAN,
					  					 false);
            mainParamsParser.parseParams(args);
            
            if (mainParamsParser.areValid()) {
				String appCode = mainParamsParser.getParam("-appCode");
				String env = mainParamsParser.getParam("-env");
                String templatesDirPath = mainParamsParser.getParam("-templatesDir");
                String targetDirPath = mainParamsParser.getParam("-targetDir");
                String varsFilePath = mainParamsParser.getParam("-varsFile");
                // True only when the value equals "true" ignoring case; a missing parameter or any
                // other value gives false.
                boolean keepNotMatchingIfs = mainParamsParser.getParam("-keepNotMatchingIfs") != null ? mainParamsParser.getParam("-keepNotMatchingIfs").equalsIgnoreCase("true") 
                                                                                                    : false;
                                                                       
                // Si se usa el primer modo de uso
                if (appCode != null && env != null
                	&& templatesDirPath == null 
                    && targetDirPath == null 
                    && varsFilePath == null) {
                	// Recorrer todos los entornos
                	String[] envSplitted = env.split(",");
                	
                    // First mode: -env and -appCode are comma lists and every env with every
                    // appCode gets its own run, so -env=des,pro -appCode=r01a,r01b gives four
                    // runs.
                    for (int j=0; j < envSplitted.length; j++) {
                		// Recorrer todos los appCodes
	                	String[] appCodeSplitted = appCode.split(",");
	                	for (int i=0; i < appCodeSplitted.length; i++) {
	        				// The root is the code without its last character: "r01a" gives "r01".
	        				// An empty entry, as from "r01a,,r01b", makes substring throw and ends
	        				// the run.
	        				String appCodeRoot = appCodeSplitted[i].substring(0,
	                									appCodeSplitted[i].length() - 1);
	        				
	        				
	            			// For appCode "r01a" and env "des" the paths are
	            			// d:/tools/workSpaces/r01/r01aClasses/r01a/template, the same base
	            			// ending in /des/ for the target, and
	            			// .../_corp_environment_properties/r01/r01.properties.vars.des.xml for
	            			// the vars.
	            			templatesDirPath = new StringBuffer("d:/tools/workSpaces/").append(appCodeRoot)
	            							  .append("/")
	            							  .append(appCodeSplitted[i])
	            							  .append("Classes/")
	            							  .append(appCodeSplitted[i])
	            							  .append("/template").toString();
	
		                    targetDirPath = new StringBuffer("d:/tools/workSpaces/").append(appCodeRoot)
	            							  .append("/")
	            							  .append(appCodeSplitted[i])
	            							  .append("Classes/")
	            							  .append(appCodeSplitted[i])
	            							  .append("/")
	            							  .append(envSplitted[j])
	            							  .append("/").toString();
		                    
	                    	varsFilePath = new StringBuffer("d:/tools/workSpaces/r01/r01mLibs/_corp_environment_properties/").append(appCodeRoot)
	            							  .append("/")
	            							  .append(appCodeRoot)
	            							  .append(".properties.vars.").append(envSplitted[j]).append(".xml").toString();
	                    	
	                    	
	                    	System.out.println("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
	                    	System.out.println("Parametros de llamada:");
				            System.out.println(new StringBuffer("...-appCode=").append(appCodeSplitted[i]).toString());
				            System.out.println(new StringBuffer("...-env=").append(envSplitted[j]).toString());
							System.out.println(new StringBuffer("...-templatesDir=").append(templatesDirPath).toString());
				            System.out.println(new StringBuffer("...-targetDir=").append(targetDirPath).toString());
				            System.out.println(new StringBuffer("...-varsFile=").append(varsFilePath).toString());
				            System.out.println("\r\n\r\n..............................................................");
				            
				            _customizeProperties(keepNotMatchingIfs,
						                         appCodeSplitted[i],
						                         templatesDirPath,
						                         targetDirPath,
						                         varsFilePath);
	                	}
                	}
                } 
                // Si se usa el segundo modo de uso
                else if (templatesDirPath != null 
                    && targetDirPath != null 
                    && varsFilePath != null) {
                	
		            // Second mode: the three paths are taken as given; appCode may be null here,
		            // and then no appCode variable is added to the vars.
		            _customizeProperties(keepNotMatchingIfs,
					                     appCode,
					                     templatesDirPath,
					                     targetDirPath,
					                     varsFilePath);
                }
                else {
                	// Hay algun error en el modo de uso
                	System.out.println("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
                	System.out.println("Error en los parametros de llamada. Hay dos formas de utilización:");
                	System.out.println("...-appCode=[codigoAplicacion]");
                	System.out.println("...-env=[Entorno (loc/sb_des/des/sb_pru/pru/pro)");
                	System.out.println("...-templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]");
                	System.out.println("\r\n\r\n..............................................................");
                	// Exits at once, so the elapsed time below is not printed for a wrong
                	// combination of parameters.
                	System.exit(0);
                }
            } else {
        		// Reached when the parser rejects the arguments; its usage message lists the
        		// parameters.
        		System.out.println("ERROR AL INVOCAR AL PROGRAMA.\r\nFaltan parametros:");
        		System.out.println(mainParamsParser.getParamsUsageMessage());
            }
            
            long t2 = System.currentTimeMillis();
            
            System.out.println(new StringBuffer("\r\n\r\nTime Elapsed: ").append((t2 - t1) / 1000)
            									     .append("sg - ")
                                                     .append(t2 - t1)
                                                     .append("msg")
                                                     .toString());

        } catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	/**
	 * Runs one customization: checks the paths, loads the vars, then walks the templates
	 * directory. The target directory is never created here and must already exist.
	 */
	private static void _customizeProperties(boolean keepNotMatchingIfs,
											 String appCode,
											 String templatesDirPath,
				                             String targetDirPath,
				                             String varsFilePath)
    	throws Exception {
    			
		// Comprobaciones.-
		// Los directorios/ficheros de entrada/salida deben de existir.-
		File templatesDirFile = new File(templatesDirPath);
		// Each check throws before anything is read or written, so a bad path leaves the target
		// untouched.
		if (!(templatesDirFile.exists())) {
			throw new Exception(new StringBuffer("No existe el directorio ").append(templatesDirPath)
																  .append(" con las plantillas de los ficheros de propiedades!")
																  .toString());
		}
		if (!(templatesDirFile.isDirectory())) {
			throw new Exception(new StringBuffer(templatesDirPath).append(" NO es un DIRECTORIO!")
										.toString());
		}
		
		File targetDirFile = new File(targetDirPath);
		if (!(targetDirFile.exists())) {
			throw new Exception(new StringBuffer("No existe el directorio destino ").append(targetDirFile)
														   .append(" donde se van a dejar las propiedades parametrizadas")
														   .toString());
		}
		if (!(targetDirFile.isDirectory())) {
			throw new Exception(new StringBuffer().append(targetDirFile)
														  .append(" NO es un DIRECTORIO!")
														  .toString());
		}
		
		File varsFile = new File(varsFilePath);
		if (!(varsFile.exists())) {
			throw new Exception(new StringBuffer("No existe el fichero XML con las variables ").append(varsFilePath)
													   .toString());
		}
		// Only a directory is rejected; any existing non-directory path is accepted as the vars
		// file.
		if (varsFile.isDirectory()) {
			throw new Exception(new StringBuffer().append(varsFile)
														  .append(" NO es un fichero!!!")
														  .toString());
		}
		
		// Customizar los ficheros de entrada con los valores que contiene el fichero de properties
    	System.out.println("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		System.out.println(new StringBuffer("Paramterizando los ficheros de propiedades del directorio ").append(templatesDirPath)
											  .append("...")
											  .toString());
		System.out.println(new StringBuffer("...se utilizan las variables del fichero ").append(varsFilePath)
											  .toString());
		System.out.println(new StringBuffer("...los ficheros parametrizados resultantes se dejaran en el directorio ").append(targetDirPath)
				  .toString());
		System.out.println("\r\n\r\n..............................................................");
		
		// Cargar las variables y definir el customizador
		XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer(appCode,
																		 keepNotMatchingIfs);
		// The loaded vars include appCode when it is not null, and values in them that hold
		// $[name]$ of another var are already resolved.
		Properties vars = customizer.parseVarsXMLFile(new FileInputStream(varsFilePath));
		
		System.out.println(new StringBuffer("Valores de las variables:\r\n").append(customizer.composeVarsDebugInfo(vars))
												.toString());
		System.out.println("\r\n\r\n..............................................................");
		System.out.println("Customizando los ficheos de propiedades:");
		
		// Recorrer los ficheros de propiedades y customizarlos
		XMLPropertiesCustomizerFileProcessor proc = new XMLPropertiesCustomizerFileProcessor();
		// proc.new is needed because the listener is a non-static inner class tied to a processor
		// instance.
		CustomizerDirWalkerEventListener eventListener = proc.new CustomizerDirWalkerEventListener(customizer,
																				   				   vars,
																				   				   targetDirPath); 
		DirectoryWalker dirWalk = new DirectoryWalker(templatesDirPath,
													  eventListener);
		// The loop only advances the walker; the customizing is done by the listener handed to it.
		while(dirWalk.hasNext()) {
			dirWalk.next();
		}	
	}
}
