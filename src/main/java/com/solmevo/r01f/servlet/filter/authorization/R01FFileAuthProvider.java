/*
 * Builds authentication and authorization data from XML files on disk. getContext parses the
 * session file named by the sessionFileName property into a user context with attributes,
 * organization nodes and profiles. authorize then reads one XML file per configured resource and
 * builds resource contexts whose permissions are linked to profiles held in the authentication
 * context, so it needs the context that getContext produced. Both methods build file paths by
 * joining the inherited xmlsDir property directly onto a file name. Both return null on failure
 * instead of throwing.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.file.ResourcesLoader;
import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xlnets.R01FXLNetsAutorizacion;
import com.solmevo.r01f.xlnets.R01FXLNetsFuncion;
import com.solmevo.r01f.xlnets.R01FXLNetsItemSeguridad;
import com.solmevo.r01f.xlnets.R01FXLNetsSession;
import com.solmevo.r01f.xlnets.R01FXLNetsTipoObjeto;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Implementacion de R01FAuthProvider que reutiliza los xml de xlnets para recuperar los datos necesarios.
 * Los ficheros se buscan en el directorio indicado por la propiedad xmlsDir:
 * - <oid del recurso>.xml 
 * - el fichero de sesion indicado por la propiedad sessionFileName
 * 
 */
public class R01FFileAuthProvider
	     extends R01FBaseAuthProvider {
	public R01FFileAuthProvider() {
		super();
	}
	public R01FFileAuthProvider(final HttpServletRequest theReq) {
		super(theReq);
	}
	@Override
	public R01FAuthCtx getContext(R01FAuthCfg authCfg) {
		try {     
			//-- Cargar el fichero de sesion -------------------------------------------------------------------------------
			Document doc = _loadXMLFile(props.getProperty("xmlsDir") + props.getProperty("sessionFileName"));
			R01FXLNetsSession session = new R01FXLNetsSession(doc.getDocumentElement());
			// Attribute keys are fixed strings, and values come straight from the session object;
			// R01FUserCtx.getAttribute later casts each value to String.
			Map userAttrs = new HashMap();
				 userAttrs.put("DNI",session.getDNI());
				 userAttrs.put("HomePage",session.getHomePage());
				 userAttrs.put("idioma",session.getIdioma());
				 userAttrs.put("IP",session.getIp());
				 userAttrs.put("login",session.getLogin());
				 userAttrs.put("persona",session.getPersona());
				 userAttrs.put("puesto",session.getPuesto());
				 userAttrs.put("loginApp",session.getLoginApp());
				 userAttrs.put("grupo",session.getGrupo());
				 userAttrs.put("unidad",session.getUnidad());
			// Each node takes its parent as the last argument, giving the chain entidad, dpto,
			// unidad with entidad at the root; the user context is given entidad.
			R01FOrgNodeCtx entidad = new R01FOrgNodeCtx(session.getOrganizacion(),"EJIE","EJIE",null),
				       	   dpto = new R01FOrgNodeCtx(session.getGrupo(),"Proyectos","Proyectos",entidad),
						   unidad = new R01FOrgNodeCtx(session.getUnidad(),"DOMA","DOMA",dpto);
			
			R01FUserCtx user = new R01FUserCtx(session.getUIDSession(),session.getPersona(),userAttrs,entidad);
			Map authAttrs = new HashMap();
				authAttrs.put("provider","fileProvider");
			// Stays null when the session has no profiles, so consumers of the auth context must
			// accept a null profile map.
			Map profiles = null;
			String[] sessionProfiles = session.getPerfiles();
			if ((sessionProfiles!=null) && (sessionProfiles.length > 0)) {
				profiles = new HashMap();
				for (int i=0; i < sessionProfiles.length; i++)
					profiles.put(sessionProfiles[i],new R01FProfileCtx(sessionProfiles[i],sessionProfiles[i],sessionProfiles[i]));	
			}					  
				
			return new R01FAuthCtx(false,user,authAttrs,new Date(),profiles);
		} catch(Exception ex) {
			// Parse errors and runtime errors alike are printed and logged, and become a null
			// context rather than an exception.
			ex.printStackTrace(System.out);
			R01FLog.to("r01f.auth").severe("Error desconocido!!: " + ex.getMessage());
			return null;
		}
	}
	@Override
	public R01FTargetCtx authorize(R01FAuthCtx authCtx,
								   R01FTargetCfg targetCfg) {
		// With no configuration there is nothing to protect, and the caller gets null, the same
		// value returned on failure below.
		if (targetCfg==null) return null;
		if (targetCfg.resources==null) return null;
		R01FTargetCfg.ResourceCfg currResCfg = null;
		R01FTargetCtx targetCtx = null;
		Map authorizedResources = null;
		R01FResourceCtx resourceCtx = null;
		try {
			// proteger los recursos
			Iterator it = targetCfg.resources.values().iterator();
			while (it.hasNext()) {
				currResCfg = (R01FTargetCfg.ResourceCfg)it.next();
				R01FLog.to("r01f.auth").finest("\r\n\r\n--->Recurso: " + currResCfg.getOID());
				Document doc = null;
				// One file per resource, named by its OID: with xmlsDir "conf/", the OID "X01" is
				// read from "conf/X01.xml".
				doc = _loadXMLFile(props.getProperty("xmlsDir") + currResCfg.getOID() + ".xml");
				// The type match is exact and case-sensitive, and a resource of any other type
				// adds no entry to the result.
				if (currResCfg.getType().equals("function")) {
					R01FXLNetsFuncion func = new R01FXLNetsFuncion(doc.getDocumentElement());
					R01FXLNetsItemSeguridad itemSeg = func.getItemSeguridad();
					resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
													  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
													  itemSeg.getTipo(),
													  itemSeg.getSubTipo(),
													  _obtainItemAuths(authCtx,itemSeg));
					// The map is created lazily, so it stays null when no resource is added.
					if (authorizedResources==null) authorizedResources = new HashMap();
					authorizedResources.put(resourceCtx.getOID(),resourceCtx);
				}
				else if (currResCfg.getType().equals("object")) {
					R01FXLNetsTipoObjeto tipoObj = new R01FXLNetsTipoObjeto(doc.getDocumentElement());
					R01FXLNetsItemSeguridad itemSeg = tipoObj.getItemSeguridad();
					resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
													  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
													  itemSeg.getTipo(),
													  itemSeg.getSubTipo(),
													  _obtainItemAuths(authCtx,itemSeg));
					if (authorizedResources==null) authorizedResources = new HashMap();
					authorizedResources.put(resourceCtx.getOID(),resourceCtx);
					// An object type adds its own entry plus one entry per instance, and each
					// instance context also gets the type's UID, which ties it to its parent type.
					if (tipoObj.getInstances()!=null && tipoObj.getInstances().length > 0) {
						for (int i=0; i < tipoObj.getInstances().length; i++) {
							itemSeg = tipoObj.getInstances()[i];
							R01FLog.to("r01f.auth").fine("Creando Recurso tipo Instancia:" + itemSeg.getUID());
							resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
															  tipoObj.getItemSeguridad().getUID(),
															  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
															  itemSeg.getTipo(),
															  itemSeg.getSubTipo(),
															  _obtainItemAuths(authCtx,itemSeg));
							if (authorizedResources==null) authorizedResources = new HashMap();
							// All entries share one map keyed by OID, so a later resource or
							// instance with the same OID replaces an earlier one.
							authorizedResources.put(resourceCtx.getOID(),resourceCtx);							
						}
					}
				}
				R01FLog.to("r01f.auth").fine("Nuevo recurso: " + resourceCtx.getOID());
			} /// while (it.hasNext())
		} catch(ParserConfigurationException pcEx) {
			R01FLog.to("r01f.auth").severe("Error en la configuracion del parser xml: " + pcEx.getMessage());
			pcEx.printStackTrace(System.out);
			return null;
		} catch(org.xml.sax.SAXException saxEx) {
			R01FLog.to("r01f.auth").severe("Error al parsear el documento xml de informacion de xlnets: " + saxEx.getMessage());
			saxEx.printStackTrace(System.out);
			return null;
		} catch(Exception ioEx) {
			ioEx.printStackTrace(System.out);
			R01FLog.to("r01f.auth").severe("Error de IO al intentar acceder al fichero con la informacion xlnets: " + ioEx.getMessage());
			return null;
		}		
		
		// authorizedResources is still null here when no resource produced an entry.
		targetCtx = new R01FTargetCtx(targetCfg,authorizedResources);
				
		return targetCtx;
	}
	@Override
	public void redirectToLogin(ServletResponse res,String returnURL) {
		try {
			PrintWriter out = res.getWriter();
			out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
			out.println("<HTML>");
			out.println("  <HEAD><TITLE>R01FFileAuthProvider: Login redirect</TITLE></HEAD>");
			out.println("  <BODY>");
			out.println("<h1>R01FFileAuthProvider: Página de login</h1>");
			out.println("  </BODY>");
			out.println("</HTML>");
			out.flush();
			out.close();
		} catch(IOException ioEx) {
			// Only getWriter can raise IOException here, because PrintWriter methods report write
			// errors through checkError instead of throwing; the failure is logged and the caller
			// is not told.
			ioEx.printStackTrace(System.out);
			R01FLog.to("r01f.auth").warning("No se ha podido redirigir a la pagina de login");
		}
	}
	/**
	 * Obtiene los permisos por item que se asignan al usuario teniendo en cuenta sus perfiles
	 * @param authCtx
	 * @param itemSeg
	 * @return
	 */
	private Map _obtainItemAuths(final R01FAuthCtx authCtx,
							 	 final R01FXLNetsItemSeguridad itemSeg) {
		// Returns null rather than an empty map when the item has no authorizations.
		Map outAuths = null;
		R01FXLNetsAutorizacion[] auths = itemSeg.getAutorizaciones();
		R01FResourceAuthorization currAuth = null;

		if (auths!=null && auths.length > 0) {
			outAuths = new HashMap(auths.length);
			for (int i=0; i < auths.length; i++) {
				// Each permission is linked to the profile that the auth context holds under the
				// authorization's profile name, which connects item permissions to the profiles
				// loaded by getContext.
				currAuth = new R01FResourceAuthorization(auths[i].getCN(),			// auth oid
													     auths[i].getDescripcion().es,auths[i].getDescripcion().eu,// auth description
													     auths[i].getAcciones(), 		// auth acciones
														 authCtx.getProfile(auths[i].getPerfil()));	// perfil
				// Keyed by authorization OID, so if an OID repeats, the last authorization wins.
				outAuths.put(currAuth.getOID(),currAuth);
			}
		   return outAuths;					
		} else
			return outAuths;
	}
	/**
	 * Carga un fichero xml
	 * @param fileName
	 * @return
	 */
	private Document _loadXMLFile(final String fileName) throws ParserConfigurationException,
																IOException,
																org.xml.sax.SAXException {
		Document outDoc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no resolver entidades externas
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// A new factory and builder are created on each call, so nothing is shared between parses.
		outDoc = builder.parse(ResourcesLoader.getResourceFileAsFile(fileName));
		return outDoc;
	}	
}
