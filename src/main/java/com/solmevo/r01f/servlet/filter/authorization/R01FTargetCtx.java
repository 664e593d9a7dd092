package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Un target autorizado para el usuario: sus recursos (R01FResourceCtx por oid)
 */
public class R01FTargetCtx implements Serializable {
	private static final long serialVersionUID = 1L;

	public R01FTargetCfg targetCfg;
	public Map resources;

	public R01FTargetCtx(R01FTargetCfg newTargetCfg,Map newResources) {
		targetCfg = newTargetCfg;
		resources = newResources;
	}
	/**
	 * @return true si alguno de sus recursos tiene una autorizacion para un perfil del usuario
	 */
	public boolean isValid() {
		// Without a config or resources nothing is authorized.
		if (targetCfg == null || resources == null) return false;
		for (Object resource : resources.values()) {
			Map auths = ((R01FResourceCtx)resource).authorizations;
			if (auths == null) continue;
			for (Object auth : auths.values()) {
				// One authorization with a profile in any resource is enough. Actions are not
				// checked.
				if (((R01FResourceAuthorization)auth).profile != null) return true;
			}
		}
		return false;
	}
}
