<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="x" uri="http://www.solmevo.com/r01f/xtags" %>
<%@ page import="com.solmevo.r01f.rpcdispatcher.search.Search" %>
<html>
<head><script src="<%= request.getContextPath() %>/r01f/scripts/searchNav.js"></script></head>
<body>
<form method="get" action="<%= request.getContextPath() %>/rpc">
	<input type="hidden" name="module" value="busqueda"/>
	<input type="hidden" name="function" value="search"/>
	<input type="hidden" name="param1" value="busqueda01"/>
	Pueblo: <input type="text" name="param2"/> <input type="submit" value="Buscar"/>
</form>
<form id="oRpcForm" method="post" action="<%= request.getContextPath() %>/rpc"><input type="hidden" name="xmlRPC"/></form>
<x:search name="buscador" buscador='<%= (Search)session.getAttribute("buscador_busqueda01") %>'
		  rpcExecName="busqueda" searchID="busqueda01" codigoAplicacion="r01f" language="es">
	<x:searchRow header="true"><x:searchCell src="Código"/><x:searchCell src="Pueblo"/></x:searchRow>
	<x:searchRow><x:searchCell src="codigo" width="10%"/><x:searchCell src="nombre" href="url"/></x:searchRow>
</x:search>
</body>
</html>
