/*
 * Checks the plan JVTComparator builds to turn a source object graph into a target one, using the
 * mapping in jvtMap.xml. Objects are matched by oid: changed state gives an update, and new or
 * missing children of a composition give add and delete operations. A null source gives an insert
 * and a null target a delete. Both getter-based Casa beans and public-field Nodo beans are
 * compared.
 */
package com.solmevo.r01f.jvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

import com.solmevo.r01f.jvt.JVTComparator.PlanTableOperation;
import com.solmevo.r01f.xml.marshalling.XOMap;

public class JVTComparatorTest {

	/**
	 * Each call loads a fresh XOMap from the classpath mapping file.
	 */
	private static XOMap map() throws Exception {
		XOMap map = new XOMap();
		map.loadFromXML(JVTComparatorTest.class.getResourceAsStream("/xml/marshalling/jvtMap.xml"));
		return map;
	}

	@Test
	public void plansUpdatesCompositionsAndDeletes() throws Exception {
		Habitacion cocina = new Habitacion("h1",10);
		Casa s1 = new Casa("vieja",cocina,new Habitacion("h2",20),new Habitacion("h3",30));
		Habitacion bano = new Habitacion("h4",5);
		Habitacion salonMayor = new Habitacion("h3",35);
		// cocina is the same object in both houses, so it yields no operation. h3 keeps its oid
		// with a new metros value, h2 is gone, and h4 is new.
		Casa s2 = new Casa("nueva",cocina,salonMayor,bano);

		List plan = new JVTComparator(map(),s1,s2).getPlanTable();
		// Expected order: the root update first, then the additions and deletions of its children,
		// and last the update of the changed child h3.
		assertEquals(4,plan.size());
		PlanTableOperation update = (PlanTableOperation)plan.get(0);
		assertEquals(PlanTableOperation.OPERATION_UPDATE_STATE,update.operation);
		// args[1] holds the object acted on: the target object for updates and additions, and the
		// source child for deletions.
		assertSame(s2,update.args[1]);
		PlanTableOperation add = (PlanTableOperation)plan.get(1);
		assertEquals(PlanTableOperation.OPERATION_ADD_COMPOSITION,add.operation);
		assertSame(bano,add.args[1]);
		PlanTableOperation delete = (PlanTableOperation)plan.get(2);
		assertEquals(PlanTableOperation.OPERATION_DELETE_COMPOSITION,delete.operation);
		assertEquals("h2",((Habitacion)delete.args[1]).getOid());
		PlanTableOperation childUpdate = (PlanTableOperation)plan.get(3);
		assertEquals(PlanTableOperation.OPERATION_UPDATE_STATE,childUpdate.operation);
		assertSame(salonMayor,childUpdate.args[1]);
	}

	@Test
	public void comparesPublicFieldsAndArrayLists() throws Exception {
		Nodo nuevo = new Nodo("c","z");
		Nodo s2 = new Nodo("r","nueva",new Nodo("a","x"),nuevo);
		// Child a is a distinct but equal Nodo on each side, so it produces no operation. b exists
		// only in the source and c only in the target.
		List plan = new JVTComparator(map(),new Nodo("r","vieja",new Nodo("a","x"),new Nodo("b","y")),s2).getPlanTable();
		assertEquals(3,plan.size());
		assertEquals(PlanTableOperation.OPERATION_UPDATE_STATE,((PlanTableOperation)plan.get(0)).operation);
		assertEquals(PlanTableOperation.OPERATION_ADD_COMPOSITION,((PlanTableOperation)plan.get(1)).operation);
		assertSame(nuevo,((PlanTableOperation)plan.get(1)).args[1]);
		assertEquals(PlanTableOperation.OPERATION_DELETE_COMPOSITION,((PlanTableOperation)plan.get(2)).operation);
		assertEquals("b",((Nodo)((PlanTableOperation)plan.get(2)).args[1]).oid);

		// A null source gives three operations, starting with the insert of s2 and ending with the
		// addition of c.
		plan = new JVTComparator(map(),null,s2).getPlanTable();
		assertEquals(3,plan.size());
		assertEquals(PlanTableOperation.OPERATION_INSERT_NEW,((PlanTableOperation)plan.get(0)).operation);
		assertEquals(PlanTableOperation.OPERATION_ADD_COMPOSITION,((PlanTableOperation)plan.get(2)).operation);
		assertSame(nuevo,((PlanTableOperation)plan.get(2)).args[1]);
	}

	@Test
	public void dependentWithoutOidIsReplaced() throws Exception {
		Nodo s1 = new Nodo("r","Iñaki & Co");
		// A dependent with a null oid cannot be matched with the target's, so it is deleted and
		// the target's dependent is added instead of updated.
		s1.pareja = new Nodo(null,"sin guardar");
		Nodo s2 = new Nodo("r","Iñaki & Co");
		s2.pareja = new Nodo("p","guardada");
		JVTComparator jvt = new JVTComparator(map(),s1,s2);
		List plan = jvt.getPlanTable();
		assertEquals(PlanTableOperation.OPERATION_DELETE_COMPOSITION,((PlanTableOperation)plan.get(0)).operation);
		assertSame(s1.pareja,((PlanTableOperation)plan.get(0)).args[1]);
		assertEquals(PlanTableOperation.OPERATION_ADD_COMPOSITION,((PlanTableOperation)plan.get(1)).operation);
		assertSame(s2.pareja,((PlanTableOperation)plan.get(1)).args[1]);
		// listing the plan leaves the cursor where it was
		jvt.composeDebugInfo();
		// Nothing has been consumed yet, so nextOperation must still return the first operation.
		assertSame(plan.get(0),jvt.nextOperation());
	}

	@Test
	public void missingTargetDeletesTheSource() throws Exception {
		Casa s1 = new Casa("vieja");
		// With no rooms, the root delete is the only operation, and its object sits in args[0]
		// rather than args[1].
		List plan = new JVTComparator(map(),s1,null).getPlanTable();
		assertEquals(1,plan.size());
		assertEquals(PlanTableOperation.OPERATION_DELETE,((PlanTableOperation)plan.get(0)).operation);
		assertSame(s1,((PlanTableOperation)plan.get(0)).args[0]);
	}
}
