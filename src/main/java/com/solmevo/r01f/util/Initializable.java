package com.solmevo.r01f.util;

/**
 * Marca los objetos cuyos miembros inicializa ObjectUtils.initialize
 */
public interface Initializable {
}
