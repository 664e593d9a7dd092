package com.solmevo.r01f.example;

import com.solmevo.r01f.businessdelegate.BaseAPI;
import com.solmevo.r01f.businessdelegate.BzdConfigException;

/**
 * The example application's API: its Agenda business delegates, by their oid in the
 * businessDelegatesConfig of the r01fex properties
 */
public class AgendaAPI extends BaseAPI {
	public static Agenda getAgenda(String bzdOid) throws BzdConfigException {
		// Each call builds a new AgendaAPI. The cast throws ClassCastException if the delegate
		// configured under bzdOid does not implement Agenda.
		return (Agenda)new AgendaAPI().getBzd("r01fex",bzdOid);
	}
}
