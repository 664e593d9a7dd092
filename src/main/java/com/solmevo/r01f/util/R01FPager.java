package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Una clase que implementa la funcionalidad de navegacion dentro de un listado de paginas
 * 
 * </pre>
 */
public class R01FPager implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;

	/** El listado de paginas */
	private List pages = null;

	/** Número de elementos en una página */
	private int pageSize = 3;

	/** Número de páginas en un bloque de navegación */
	private int blockSize = 5;

	/** Número de elementos totales */
	private int numElementos;

	/** Página actual */
	private int paginaActual;

	/**
	 * Constructor
	 * 
	 */
	public R01FPager() throws IllegalArgumentException {
		pageSize = 10;
		blockSize = 5;
		paginaActual = 1;
		pages = new ArrayList();
	}

	/**
	 * Constructor
	 * 
	 * @param inPageSize
	 *          Número de elementos en una página
	 */
	public R01FPager(int inPageSize) throws IllegalArgumentException {
		// Delegates first so pages and paginaActual are set up before pageSize is replaced; zero
		// is rejected as well as negatives.
		this();
		if (inPageSize <= 0) {
			throw new IllegalArgumentException("El numero de elementos en la pagina no puede ser menor que cero");
		}
		pageSize = inPageSize;
	}

	/**
	 * Devuelve el tamaño de cada pagina
	 * 
	 * @return El tamaño de cada pagina
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 
	 * Fija el tamaño del bloque de paginas en el paginador
	 * 
	 * @param newBlockSize
	 *          El tamaño del bloque
	 */
	public void setBlockSize(int newBlockSize) {
		// Zero is refused as well: the block arithmetic below divides by it.
		if (newBlockSize < 1) {
			throw new IllegalArgumentException("El tama\u00f1o del bloque no puede ser menor que uno");
		}
		blockSize = newBlockSize;
	}

	/**
	 * 
	 * 
	 * Devuelve array con los números de pagina del bloque actual. El ultimo bloque no tiene por que tener el numero completo de elementos
	 * 
	 * @return Un array de ints con los números de pagina del bloque actual
	 */
	public int[] getCurrentBlockPageNumbers() {

		// Número total de páginas
		double dblPaginas = pages.size();
		// Número total de bloques
		int numeroBloques = new Double(Math.ceil(dblPaginas / blockSize)).intValue();
		// Bloque al que pertenece la página actual
		int bloqueActual = new Double((paginaActual - 1) / blockSize + 1).intValue();
		int currentBlockSize = blockSize;
		// The last block holds only the remaining pages, e.g. 12 pages in blocks of 5 leave 12 -
		// 2*5 = 2 pages in block 3; with no pages there are none.
		if (bloqueActual >= numeroBloques) {
			currentBlockSize = pages.size() - ((bloqueActual - 1) * blockSize);
		}
		int[] blockPages = new int[currentBlockSize];
		int j = 0;

		// Inicializacion array
		for (int i = 1; i <= blockPages.length; i++) {
			blockPages[i - 1] = i;
		}
		// Indice página inicial
		for (int i = (((bloqueActual - 1) * blockSize) + 1); i <= (bloqueActual * blockSize); i++) {
			if (i > pages.size()) { // Número de página tratada mayor que el número total de páginas
				break;
			}
			blockPages[j++] = i;
		}
		return blockPages;
	}

	/**
	 * Devuelve el elemento representativo de la página actual
	 * 
	 * @return El elemento representativo de la página actual
	 */
	public Object getCurrentPageElement() {
		return pages.get(paginaActual - 1);
	}

	/**
	 * Obtiene el objeto que representa la siguiente página de resultados
	 * 
	 * @return Un Object con la siguiente pagina en el orden de paginación. Si la pagina actual es la última se devuelve null
	 */
	public Object getNextPageElement() {
		if (paginaActual < pages.size()) {
			return pages.get(paginaActual);
		} else {
			return null;
		}
	}

	/**
	 * Obtiene el objeto que representa la anterior página de resultados
	 * 
	 * @return Un Object con la anterior pagina en el orden de paginación. Si la pagina actual es la primera se devuelve null
	 * 
	 */
	public Object getPrevPageElement() {
		if (paginaActual > 1) {
			return pages.get(paginaActual - 1 - 1);
		} else {
			return null;
		}
	}

	/**
	 * Obtiene el elemento en la posicion indicada
	 * 
	 * @param inPage
	 *          Número de página
	 * @return El elemento en la posicion indicada
	 * @exception IllegalArgumentException
	 *              si inPage está fuera de rango
	 */
	public Object getPageElement(int inPage) throws IllegalArgumentException {
		if (inPage < 1 || inPage > pages.size()) {
			throw new IllegalArgumentException("P\u00e1gina ilegal");
		} else {
			// Pages are numbered from 1, as the current page
			return pages.get(inPage - 1);
		}
	}

	/**
	 * El número del primer elemento a presentar en la página actual, independientemente del tamaño de la página
	 * 
	 * @return El numero del primer elemento en la página actual
	 */
	public int getPageFirstElementNumber() {
		if (paginaActual == 1) { // Página actual->primera página
			return 1;
		} else {
			// For page p the first element is (p-1)*pageSize+1, e.g. page 3 of size 10 starts at
			// element 21.
			return paginaActual * pageSize - pageSize + 1;
		}
	}

	/**
	 * El número del último elemento a presentar en la página actual, independientemente del tamaño de la página
	 * 
	 * @return El númerodel último elemento de la página actual
	 */
	public int getPageLastElementNumber() {
		// The last page may be partial, so its final element is the total count rather than
		// p*pageSize.
		if (paginaActual == pages.size()) { // Página actual->última página
			return this.numElementos;
		} else {
			return paginaActual * this.pageSize;
		}
	}

	/**
	 * Devuelve el número de la página actual
	 * 
	 * @return El número de la página actual
	 */
	public int getCurrentPageNumber() {
		return paginaActual;
	}

	/**
	 * Devuelve el número de elementos totales en el paginador
	 * 
	 * @return El número de elementos totales en el paginador
	 */
	public int getElementCount() {
		return numElementos;
	}

	/**
	 * Fija el número de elementos totales en el paginador
	 * 
	 * @param elementCount
	 *          El número de elemntos totales en el paginador
	 * @exception IllegalArgumentException
	 *              si elementCount es negativo
	 */
	public void setElementCount(int elementCount) throws IllegalArgumentException {
		if (elementCount < 0) {
			throw new IllegalArgumentException("El numero de elementos no puede ser menor que cero");
		}
		// Adds the numbers 1..elementCount as elements, so each stored page element is the number
		// of that page's first item; calling it twice adds to the existing count instead of
		// replacing it.
		for (int i = 1; i <= elementCount; i++) {
			addPageElement(new Integer(i));
		}
	}

	/**
	 * Devuelve el número de páginas mostradas por el paginador
	 * 
	 * @return El número de páginas mostradas por el paginador
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * 
	 * Te mueve a la siguiente página del listado. Si estás en la última página no hace nada
	 */
	public void goToNextPage() {
		// Comprobacion de la no situacion en la última página ya
		if (paginaActual >= pages.size()) {
			return;
		} else {
			paginaActual++;
		}
	}

	/**
	 * 
	 * Mueve a la página indicada
	 * 
	 * @param newPage
	 *          El número de la página al que se quiere ir
	 * @exception IllegalArgumentException
	 *              si newPage está fuera de rango
	 */
	public void goToPage(int newPage) throws IllegalArgumentException {
		if (newPage < 1 || newPage > pages.size()) {
			throw new IllegalArgumentException("P\u00e1gina ilegal");
		} else {
			paginaActual = newPage;
		}
	}

	/**
	 * Mueve a la página anterior del listado. Si estás en la primera página no hace nada
	 * 
	 */
	public void goToPrevPage() {
		if (paginaActual == 1) {
			return;
		} else {
			paginaActual--;
		}
	}

	/**
	 * Añade un elemento al final del paginador. Solo se guarda el primer elemento de cada página.
	 * 
	 * @param value
	 *          El elemento a añadir
	 */
	public void addPageElement(Object value) {
		if (pages == null) {
			pages = new ArrayList();
		}
		// A new page starts every pageSize elements, e.g. with pageSize 4 elements 0, 4, 8
		// (zero-based) are kept; value must not be null because toString is called for the log.
		if ((numElementos % pageSize) == 0) {
			R01FLog.getLogger("r01f.search").finest(new StringBuffer("-------> Primer registro de la pagina de busqueda: ").append(value.toString()).toString());
			pages.add(value);
		}
		numElementos++;
	}

	// Metodos test
	public static void main(String[] args) {
		R01FPager pager = new R01FPager(4);
		pager.setBlockSize(5);
		pager.setElementCount(2345);
		System.out.println(pager.getPageCount());
		System.out.println(pager.getCurrentPageElement());
		pager.goToPage(2);
		System.out.println(pager.getCurrentPageElement());
		System.out.println(pager.numElementos);
	}
}
