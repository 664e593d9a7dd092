<%@ taglib prefix="x" uri="http://www.solmevo.com/r01f/xtags" %>
<x:search name="vacio"></x:search>
