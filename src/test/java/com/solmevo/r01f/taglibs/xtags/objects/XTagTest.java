/*
 * Builds an XTag tree for a person form with a plain child, a combo with two children, a repeated
 * group and a combo with no children. It then checks that getJavaScript emits get, clear and
 * validate functions named after the root, and a getter for each combo.
 */
package com.solmevo.r01f.taglibs.xtags.objects;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XTagTest {

	@Test
	public void generatesGetClearAndValidateFunctions() {
		XTag persona = new XTag("persona","divPersona");
		// The only child marked notNull; the test expects an empty-value comparison in the output.
		persona.addChildXTag("nombre","txtNombre",20,"notNull",true,false);
		XTag pais = new XTag("pais","cmbPais",30,null);
		pais.addChildXTag("codigo","-key-",20,null,true,false);
		pais.addChildXTag("pais","-selectText-",20,null,false,false);
		persona.addChildXTag(pais);
		XTag hijos = new XTag("hijos","divHijos",10,null);
		hijos.addChildXTag("edad","txtEdad",20,null,true,false);
		persona.addChildXTag(hijos);
		// A combo with no children still gets its own getter function taking oXTag.
		persona.addChildXTag(new XTag("provincia","cmbProvincia",30,null));

		String js = persona.getJavaScript();
		assertTrue(js,js.contains("function getPersona(divPersona)"));
		assertTrue(js,js.contains("function clearPersona(divPersona)"));
		assertTrue(js,js.contains("function validatePersona(divPersona)"));
		assertTrue(js,js.contains("getPaisCombo"));
		assertTrue(js,js.contains("function getProvinciaCombo(oXTag)"));
		assertTrue(js,js.contains("oCtrlValue == ''"));
	}
}
